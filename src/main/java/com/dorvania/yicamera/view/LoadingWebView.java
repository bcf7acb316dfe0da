package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that loads a page and is paused and resumed with the screen that shows it.
 */
public class LoadingWebView extends WebView {

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public void pauseWebView() {
        onPause();
    }

    public void resumeWebView() {
        onResume();
    }
}
