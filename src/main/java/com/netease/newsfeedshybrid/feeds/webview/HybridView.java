/*
 * WebView subclass that configures itself on construction and wires in the custom chrome and view
 * clients. init applies debug, JavaScript, client, security and video settings in that order. Both
 * clients exist from then on, so the setters and getJsHelper work any time after construction. One
 * JsCallback is shared by both clients. The WebViewListener must be set before content loads,
 * because the chrome client reports progress to it.
 */
package com.netease.newsfeedshybrid.feeds.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.newsfeedshybrid.feeds.callback.JsCallback;
import com.netease.newsfeedshybrid.feeds.listener.WebViewListener;
import com.netease.newsfeedshybrid.feeds.util.JsHelper;

public class HybridView extends WebView {


    private CustomWebChromeClient mWebChromeClient;
    private CustomWebViewClient mWebViewClient;

    /**
     * setWebViewListener also hands the listener to the chrome client; assigning this field
     * directly skips that.
     */
    public WebViewListener webViewListener;

    public HybridView(Context context) {
        this(context, null);
    }

    public HybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void JsSetting() {
        getSettings().setJavaScriptEnabled(true);
    }

    private void clientSetting() {
        mWebChromeClient = new CustomWebChromeClient(getContext(), this);
        setWebChromeClient(mWebChromeClient);
        mWebViewClient = new CustomWebViewClient(getContext());
        setWebViewClient(mWebViewClient);

    }

    private void init() {
        debugSetting();
        JsSetting();
        clientSetting();
        securitySetting();
        videoSupportSetting();
    }

    private void debugSetting() {
        // Remote debugging of web contents is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when none is left does the key get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void removeJSInterface() {
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void securitySetting() {
        // The three built-in interfaces are removed only on API 11 to 16; any error while removing
        // is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJSInterface();
        }
    }

    private void videoSupportSetting() {
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Mixed content mode exists from Lollipop; compatibility mode lets secure pages load
            // some insecure resources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
    public void setJsCallback(JsCallback callback) {
        // Both clients get the same callback, so bridge calls, link clicks and load errors all
        // reach one handler.
        this.mWebChromeClient.setJsCallback(callback);
        this.mWebViewClient.setJsCallback(callback);
    }

    public JsHelper getJsHelper(){
        // The helper belongs to the chrome client, so outgoing callJS calls and replies to page
        // messages go through the same object.
        return this.mWebChromeClient.getJsHelper();
    }


    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
        this.mWebChromeClient.setWebViewListener(webViewListener);
    }
}
