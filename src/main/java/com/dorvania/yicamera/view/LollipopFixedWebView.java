/*
 * Subclasses WebView so that every constructor passes its context through wrapContext before the
 * superclass sees it. On API 21 and 22 the view is then built on a new configuration context; on
 * every other level it uses the caller's context unchanged.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 在 Android 5.x（API 21-22）上使用新的配置 Context 创建 WebView
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(wrapContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(wrapContext(context), attrs, defStyle);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(wrapContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(wrapContext(context), attrs, defStyle, privateBrowsing);
    }

    public static Context wrapContext(Context context) {
        Context result = context;
        // The range is 21 inclusive to 23 exclusive, so both older and newer levels skip the
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // createConfigurationContext returns a new Context whose resources follow the given
            // Configuration, and the caller's context is left as it is.
            result = context.createConfigurationContext(new Configuration());
        }
        return result;
    }
}
