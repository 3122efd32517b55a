package com.caldalix.sunseducation.utils

import android.content.Context
import android.os.Environment

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Sizes and clears the app's cache directories.
 */
object DataCleanManager {

    /**
     * Size of a file or of everything under a directory, formatted like "1.25MB".
     */
    fun getCacheSize(file: File): String {
        return getFormatSize(getFolderSize(file).toDouble())
    }

    /**
     * Deletes the contents of the internal cache and, when storage is mounted, the external cache.
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * Deletes the children of dir; the directory itself is kept.
     */
    private fun deleteDir(dir: File?) {
        val children = dir?.listFiles() ?: return
        for (child in children) {
            if (child.isDirectory) {
                deleteDir(child)
            }
            child.delete()
        }
    }

    private fun getFolderSize(file: File): Long {
        if (!file.isDirectory) {
            return file.length()
        }
        var size = 0L
        val children = file.listFiles() ?: return 0
        for (child in children) {
            size += getFolderSize(child)
        }
        return size
    }

    private fun getFormatSize(size: Double): String {
        val kb = size / 1024
        if (kb < 1) {
            return "0K"
        }
        val mb = kb / 1024
        if (mb < 1) {
            return BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
        }
        val gb = mb / 1024
        if (gb < 1) {
            return BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
        }
        return BigDecimal(gb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
    }
}
