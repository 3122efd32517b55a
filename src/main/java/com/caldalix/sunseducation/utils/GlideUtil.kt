package com.caldalix.sunseducation.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.caldalix.sunseducation.R

/**
 * Image loading through Glide. A null or empty url shows the error image (user photos) or
 * nothing.
 */
object GlideUtil {

    /**
     * 用户头像
     */
    fun loaderUserPhoto(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.iv_user_photo_hanlin)
                .error(R.mipmap.iv_user_photo_hanlin)
                .dontAnimate()
                .into(imageView)
    }

    /**
     * 整图显示，例如作答图片
     */
    fun loaderImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .dontAnimate()
                .into(imageView)
    }

    /**
     * 缩略图，裁剪填满
     */
    fun loaderImage1(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .into(imageView)
    }
}
