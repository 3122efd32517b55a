/*
 * Displays a web page in a WebView, and the intent's "type" extra decides how it is set up. Type 2
 * allows pinch zoom. Type 1 ignores the passed url and title, shows a fixed heading and loads a
 * URL fetched from the server by getNewsAbout. Any other type loads the passed url at a fixed
 * scale. Links stay inside the same WebView, downloads go to another app through ACTION_VIEW, and
 * geolocation requests ask the user in a dialog. When a messageId is given, a status-change
 * request is sent for it as well, and loading_layout is hidden once a page finishes or the about
 * request ends.
 */
package com.caldalix.sunseducation.ui.user

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.http.AboutResonse
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.NewsService

import kotlinx.android.synthetic.main.activity_msg_detail_webview.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MsgWebUrlActivity : BaseActivity() {
    /**
     * Only 1 and 2 are checked: 1 means the about page, 2 means zoomable, and any other value,
     * including the default 0, means fixed scale and load of url.
     */
    var type: Int = 0
    var url: String = ""
    var title: String = ""
    var messageId: String = ""

    /**
     * Assigned in init from webview and used with !! afterwards, so it must not be read before
     * init runs.
     */
    private var settings: WebSettings? = null


    override fun init() {
        url = intent.getStringExtra("url")
        type = intent.getIntExtra("type", 0)
        title = intent.getStringExtra("title")
        messageId = intent.getStringExtra("messageId")
        iv_back.setOnClickListener { finish() }
        ///////webview
        webview.setWebViewClient(MyWebViewClient())
        webview.setDownloadListener(WebViewDownloadListener())
        settings = webview.getSettings()
        // With LOAD_NO_CACHE every load goes to the network, so content is always current but
        // nothing shows offline.
        settings!!.setCacheMode(WebSettings.LOAD_NO_CACHE)
        //如果有JS的话，一定要这一行
        settings!!.setJavaScriptEnabled(true)
        //下面两个是自适应屏幕
        settings!!.setUseWideViewPort(true)
        settings!!.setLoadWithOverviewMode(true)
        // Type 2 gets pinch zoom without the on-screen zoom buttons, while other types are pinned
        // to an initial scale of 100 percent.
        if (type == 2) {
            settings!!.setSupportZoom(true)
            settings!!.setBuiltInZoomControls(true)
            settings!!.setDisplayZoomControls(false)
        } else {
            //这一行可以解决裁剪问题 但是不能支持放大
            webview.setInitialScale(100)
        }
        settings!!.setDomStorageEnabled(true)
        settings!!.setGeolocationEnabled(true)
        settings!!.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        // Mixed content mode exists from API 21; NEVER_ALLOW blocks http resources inside an https
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media in the page start playing without a tap.
            settings!!.setMediaPlaybackRequiresUserGesture(false)
        }
        webview.setWebChromeClient(MyWebChromeClient())
        // For type 1 the page stays blank until getNewsAbout's response supplies the URL.
        if (type == 1) {
            tv_centertitle.text = "关于我们"
            getNewsAbout()
        } else {
            webview.loadUrl(url)
            tv_centertitle.text = title
        }
        // The request runs only for a non-empty messageId, and its outcome does not affect the
        // page: success is only printed and failure is ignored.
        if (!TextUtils.isEmpty(messageId)) {
            NewsService.getInstance().changeNewsStatus(messageId).enqueue(object :
                Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>?,
                    response: Response<BaseResponse>?
                ) {
                    println("response==" + response)
                }

                override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                }
            })
        }
    }

    /**
     * Hides loading_layout on every outcome, but loads data.content as a URL only when a body
     * arrives and success is true; otherwise the WebView keeps no page.
     */
    fun getNewsAbout() {
        NewsService.getInstance().getNewsAbout().enqueue(object : Callback<AboutResonse> {
            override fun onResponse(
                call: Call<AboutResonse>?,
                response: Response<AboutResonse>?
            ) {
                loading_layout.visibility = View.GONE
                val body = response?.body() ?: return
                if (body.success) {
                    val data = body.data!!
                    webview.loadUrl(data.content)
                }
            }

            override fun onFailure(call: Call<AboutResonse>?, t: Throwable?) {
                loading_layout.visibility = View.GONE
            }
        })
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Only hides loading_layout and never shows it again, so later in-page navigations
            // show no loading layout.
            loading_layout.visibility = View.GONE
        }

        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
            super.onScaleChanged(view, oldScale, newScale)
        }

        /**
         * Loading the URL in the same view and returning true keeps every link inside this WebView
         * instead of handing it to a browser.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap) {
            super.onReceivedIcon(view, icon)
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            // Allow grants the origin for this request only (retain false); deny and cancel both
            // refuse, so the callback is answered on every path.
            AlertDialog.Builder(this@MsgWebUrlActivity)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                .setOnCancelListener { callback.invoke(origin, false, false) }
                .show()
        }
    }

    inner class WebViewDownloadListener : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            // startActivity throws when no app can handle the URI; the catch keeps the page open
            // and only prints the trace.
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy while the activity's views still exist.
        webview.destroy()
        super.onDestroy()
    }

    override fun getViewLayoutId()=R.layout.activity_msg_detail_webview
}
