/*
 * Shows an ad page in the base class's web view. newInstance stores the url, and initWebView,
 * which the base class calls while it builds its views, installs default clients and loads that
 * url.
 */
package com.netease.newsfeedshybrid.feeds.fragments;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告 WebView fragment
 */
public class AdvertiseFragment extends BaseWebFragment {

    public static AdvertiseFragment newInstance(String url) {
        AdvertiseFragment fragment = new AdvertiseFragment();
        fragment.mUrl = url;
        return fragment;
    }

    @Override
    public void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error rather than going on.
                handler.cancel();
            }
        });
        mWebView.loadUrl(mUrl);
    }
}
