/*
 * Shows one web page full screen: a WebView built in code is the whole content, and it loads the
 * string passed in the starting intent's "url" extra.
 */
package com.evvario.rootcheck;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 新闻详情页, 用WebView打开列表传来的url
 */
public class NewDetialActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
