/*
 * Shows the URL from the "custom.web.url" intent extra in a full-screen WebView, using the
 * orientation from the SDK config.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.OperateCenter;

/**
 * 网页：打开 intent 中 "custom.web.url" 的地址
 */
public class CustomWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        WebView webView = new WebView(this);
        // Setting a plain WebViewClient makes links open inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("custom.web.url"));
    }
}
