/*
 * Wraps one private SharedPreferences file named config for app-wide settings, including flags
 * that allow downloads and playback. init must run before any other call, since preferences and
 * editor are lateinit and throw until they are set. Every put method writes through the one shared
 * editor and commits right away.
 */
package com.caldalix.sunseducation.base

import android.content.Context
import android.content.SharedPreferences

object ConfigKeep {

    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    val KEY_IS_ALLOW_DOWNLOAD = "isAllowDownload"
    val KEY_IS_ALLOW_PLAY = "isAllowPlay"

    fun init(appContext: Context) {
        preferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    fun putString(key: String, value: String) {
        editor.putString(key, value)
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit()
    }

    fun getString(key: String, defalutValue: String): String? {
        return preferences.getString(key, defalutValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }

    fun getInt(key: String, defalutValue: Int): Int {
        return preferences.getInt(key, defalutValue)
    }

    fun getBoolean(key: String, defalutValue: Boolean): Boolean {
        return preferences.getBoolean(key, defalutValue)
    }

    /**
     * Returns defalutValue when the flag has never been stored.
     */
    fun isAllowDownload(defalutValue: Boolean): Boolean {
        return getBoolean(KEY_IS_ALLOW_DOWNLOAD, defalutValue)
    }

    fun setAllowDownload(value: Boolean) {
        putBoolean(KEY_IS_ALLOW_DOWNLOAD, value)
    }

    fun isAllowPlay(defalutValue: Boolean): Boolean {
        return getBoolean(KEY_IS_ALLOW_PLAY, defalutValue)
    }

    fun setAllowPlay(value: Boolean) {
        putBoolean(KEY_IS_ALLOW_PLAY, value)
    }


}
