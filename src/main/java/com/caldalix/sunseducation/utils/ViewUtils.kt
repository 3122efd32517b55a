package com.caldalix.sunseducation.utils

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View

object ViewUtils {

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Gives the view a rounded rectangle background. strokeWidth and radius are in dp.
     */
    fun setDrawableBgColor(view: View, color: Int, strokeWidth: Int, strokeColor: Int, radius: Int) {
        val density = view.resources.displayMetrics.density
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.setStroke((strokeWidth * density).toInt(), strokeColor)
        drawable.cornerRadius = radius * density
        view.background = drawable
    }

    /**
     * Gives the view a filled circle (oval) background of the given colour.
     */
    fun setCircleDrawableColor(context: Context, view: View, color: Int) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(color)
        view.background = drawable
    }
}
