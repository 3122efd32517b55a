/*
 * Shows a page from the url extra in a WebView and copies each loaded page's title into the
 * header. Back first walks the WebView's history and closes the screen only when there is nothing
 * left to go back to.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caldalix.sunseducation.R;

/**
 * 协议页：在 WebView 中显示 extra "url"（如 file:///android_asset/xieyi.html），标题取网页标题。
 */
public class XieYiWebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi_webview);
        final TextView title = findViewById(R.id.xieyi_title);
        findViewById(R.id.xieyi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.xieyi_webview);
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Called as each page reports its title, so following a link also changes the
                // header.
                title.setText(pageTitle);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
