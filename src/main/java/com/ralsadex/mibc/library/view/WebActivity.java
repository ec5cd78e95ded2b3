/*
 * Opens the url extra in a WebView with JavaScript on; Back steps through the page history before
 * leaving, and the view is destroyed with the activity.
 */
package com.ralsadex.mibc.library.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.mibc.library.R;

/** Shows a push message's page (extras "title" and "url") in a WebView. */
public class WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity_web);
        String title = getIntent().getStringExtra("title");
        // Without a title extra the activity keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = findViewById(R.id.push_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // No url leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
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

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy; the view must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
