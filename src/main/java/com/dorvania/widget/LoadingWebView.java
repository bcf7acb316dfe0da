package com.dorvania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The older screens' web view: runs the page's scripts and shows the loaded page's title in the
 * screen's title view.
 */
public class LoadingWebView extends WebView {

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setTitle(TextView title) {
        if (getTitle() != null) {
            title.setText(getTitle());
        }
    }
}
