package com.dorvania.yicamera.activity.alexa;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Amazon's sign-in page (the "url" given, Login with Amazon) for linking the account when the
 * Alexa app is not on the phone. Once the page sends the browser on to the link's redirect, which
 * carries the authorization code and state, the screen closes with result 10 and that address
 * ("url"), as AmazonAlexaActivity asks.
 */
public class AlexaWebViewActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Alexa");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("code=")) {
                    setResult(10, new Intent().putExtra("url", url));
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
