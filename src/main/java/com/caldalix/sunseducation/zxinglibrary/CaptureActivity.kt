package com.caldalix.sunseducation.zxinglibrary

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import android.widget.Toast

import com.caldalix.sunseducation.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

import java.io.File

/**
 * Scans a QR code from a photo taken with the system camera or from a picked image. A decoded
 * code is returned with RESULT_OK under "codedContent".
 */
class CaptureActivity : AppCompatActivity() {

    private val REQUEST_CAMERA = 1
    private val REQUEST_ALBUM = 2
    private val REQUEST_PERMISSION = 3

    private lateinit var photoFile: File
    private lateinit var tvResult: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        photoFile = File(cacheDir, "capture_qr.jpg")
        tvResult = findViewById(R.id.tv_capture_result)
        findViewById<TextView>(R.id.tv_capture_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_capture_camera).setOnClickListener { takePicture() }
        findViewById<TextView>(R.id.btn_capture_album).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startForResult(intent, REQUEST_ALBUM)
        }
    }

    private fun takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION)
            return
        }
        // The camera app writes the full-size photo into the cache through the FileProvider.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startForResult(intent, REQUEST_CAMERA)
    }

    private fun startForResult(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val uri: Uri? = when (requestCode) {
            REQUEST_CAMERA -> Uri.fromFile(photoFile)
            REQUEST_ALBUM -> data?.data
            else -> null
        }
        val bitmap = if (uri == null) null else loadBitmap(uri)
        val content = if (bitmap == null) null else decode(bitmap)
        if (content == null) {
            tvResult.text = "未识别到二维码，请重试"
            return
        }
        val intent = Intent()
        intent.putExtra("codedContent", content)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Reads the image scaled down so its longer side is at most about 1600 px.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1600) {
                sample *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sample
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun decode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val hints = mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true,
                DecodeHintType.CHARACTER_SET to "UTF-8")
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels))), hints).text
        } catch (e: ReaderException) {
            null
        }
    }
}
