package com.draritia.bildwoerterbuch.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draritia.bildwoerterbuch.R;

/**
 * Shows the page named by the "EXTRA_URL" extra (privacy policy, imprint, FAQ fallback).
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        findViewById(R.id.left).setOnClickListener(closeListener);
        findViewById(R.id.back).setOnClickListener(closeListener);

        WebView webView = (WebView) findViewById(R.id.webview);
        // Redirects and links stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("EXTRA_URL"));
    }
}
