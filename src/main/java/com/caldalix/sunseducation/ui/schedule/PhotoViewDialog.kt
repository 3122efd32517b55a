/*
 * Shows one image in a zoomable PhotoView that closes on tap. The caller sets picUrl or bitmap
 * before show(), because onCreate reads them only once. A non-empty picUrl wins: a base64 data URI
 * is decoded to bytes, and anything else is passed to Glide as a URL. Glide loads asynchronously,
 * hides the loading overlay when it ends and scales the result by a screen-based factor. With no
 * picUrl, a preset bitmap is shown as it is, using a different layout.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.signature.StringSignature
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.utils.Utils

import java.util.UUID

import uk.co.senab.photoview.PhotoView

class PhotoViewDialog(context: Context) : Dialog(context, R.style.MyDialogStyle) {

    /**
     * An empty value selects the local layout and the bitmap path. A data URI is overwritten in
     * onCreate with its payload.
     */
    var picUrl = ""

    var bitmap: Bitmap? = null

    /**
     * The screen size in pixels, read in onCreate and used to choose the scale after loading.
     */
    var actX = 0
    var actY = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = if (!TextUtils.isEmpty(picUrl)) {
            LayoutInflater.from(context).inflate(R.layout.dialog_photo_view, null)
        } else {
            LayoutInflater.from(context).inflate(R.layout.dialog_local_photo_view, null)
        }
        setContentView(view)
        val ivPhotoView = view.findViewById<PhotoView>(R.id.iv_photoView)
        val tvLoading = view.findViewById<TextView>(R.id.tv_loading)
        tvLoading.text = ""
        val fl_loading = view.findViewById<RelativeLayout>(R.id.fl_loading)
        ivPhotoView.setOnPhotoTapListener { view, x, y -> dismiss() }

        println("图片地址==$picUrl")
        val displayMetrics = context.resources.displayMetrics
        actX = displayMetrics.widthPixels
        actY = displayMetrics.heightPixels

        if (!TextUtils.isEmpty(picUrl)) {
            var bytes: ByteArray? = null
            // For example, "data:image/png;base64,AAAA" splits on the comma into the header and
            // "AAAA", and index 1 keeps "AAAA" for decoding.
            if (Utils.isBase64Img(picUrl)) {
                // keep the part after the data-URI header
                val dataPart = picUrl.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                picUrl = dataPart
                bytes = Base64.decode(picUrl, Base64.DEFAULT)
            }
            // Glide loads the decoded bytes when they exist, otherwise the URL string. The random
            // UUID signature gives every load a new cache key, so a cached bitmap for the same
            // source is not reused.
            Glide.with(context).load(bytes ?: picUrl).asBitmap().dontAnimate().signature(StringSignature(UUID.randomUUID().toString())).into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    fl_loading!!.visibility = View.GONE

                    println("图片加载失败")
                }

                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    fl_loading!!.visibility = View.GONE
                    println("图片加载成功")
                    val imgW = resource!!.width
                    val imgH = resource!!.height
                    val bitmapW = Utils.dip2px(context, resource!!.width)

                    val scale = context.resources.displayMetrics.density
                    val matrix = Matrix()
                    // Example on a 1080x1920 screen with density 3: if bitmapW is below 540, the
                    // scale is 3/1.5 = 2. Otherwise it is 3 × (1920/1080/2) ≈ 2.67.
                    if (bitmapW < actX / 2) {
                        matrix.postScale(scale / 1.5f, scale / 1.5f)
                    } else {
                        matrix.postScale(scale * (actY.toFloat() / actX / 2), scale * (actY.toFloat() / actX / 2))
                    }

                    // Creates a scaled copy of the loaded bitmap using the matrix, with filtering
                    // on to smooth it.
                    val bitmap = Bitmap.createBitmap(resource, 0, 0, imgW, imgH, matrix, true)
                    ivPhotoView.setImageBitmap(bitmap)
                }
            })
        } else if (bitmap != null) {
            fl_loading!!.visibility = View.GONE
            ivPhotoView.setImageBitmap(bitmap)
        }
    }

}
