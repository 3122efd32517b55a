package com.caldalix.sunseducation.utils

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View

import com.caldalix.sunseducation.ui.handler.DialogOpenHandler

import org.xml.sax.XMLReader

import java.util.Locale

object HtmlUtils {

    /**
     * Makes each <img> it is given clickable: the image's source is kept in strings in the order
     * handleTag sees them, and a click opens the photo dialog for it.
     */
    class DetailTagHandler(private val context: Context) : Html.TagHandler {

        private val strings = ArrayList<String>()

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
            if ("img" == tag.lowercase(Locale.getDefault())) {
                val len = output.length
                // The image is a single object character carrying an ImageSpan at len - 1.
                val imgSpans = output.getSpans(len - 1, len, ImageSpan::class.java)
                if (imgSpans.isEmpty()) {
                    return
                }
                val imgURL = imgSpans[0].source ?: return
                strings.add(imgURL)
                output.setSpan(ClickableImage(strings.size - 1), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        private inner class ClickableImage(private val position: Int) : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogOpenHandler.openPhotoViewDialog(context, strings[position])
            }
        }
    }
}
