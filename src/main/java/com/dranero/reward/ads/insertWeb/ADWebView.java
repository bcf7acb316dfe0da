/*
 * Hosts a full-size WebView, plus an optional close button, inside a RelativeLayout. Every
 * navigation goes through SdkWebViewClient. That client records the host of the last http link as
 * a Referer and passes the URL to doSchemeJump. doSchemeJump loads http and https URLs in place
 * with that header and sends any other scheme to an external activity. A JavaScript bridge
 * registered as "JsInterface" lets the page call the exit listener. The ad listener must be set
 * before loadWeb for onLoadUrl to fire.
 */
package com.dranero.reward.ads.insertWeb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranero.reward.R;
import com.dranero.reward.listener.OnWebExitListener;
import com.dranero.reward.util.JsInterface;
import com.dranero.reward.util.ScreenUtil;
import com.dranero.reward.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class ADWebView extends RelativeLayout {

    /**
     * One header map is reused for every navigation; its single "Referer" entry is overwritten
     * each time.
     */
    private HashMap<String, String> refererMap;
    /**
     * Persists across navigations, so a later non-http link still carries the host of the last
     * http page.
     */
    private String refererHost;
    private WebView mWebView;
    private ImageView ivClose;
    private String mZoneUrl;
    private JsInterface jsInterface;
    private InsertWebListener mListener;

    public ADWebView(Context context) {
        this(context, null);
    }

    public ADWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refererMap = new HashMap<>();
        init();
    }

    private void addClose() {
        ivClose = new ImageView(getContext());
        ivClose.setImageResource(R.mipmap.emar_btn_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFromParent();
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
        // The button is a 20dp square in the top-right corner; the margins of 20 are raw pixels,
        // not dp.
        LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 20, 20, 0);
        addView(ivClose, params);
    }

    /**
     * Scheme comparison is exact and lowercase. A URL whose parsed scheme is null throws inside
     * the try, is caught, and loads nothing.
     */
    private void doSchemeJump(WebView view, String url, Map<String, String> headers) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String scheme = Uri.parse(url).getScheme();
                if (scheme.equals("http") || scheme.equals("https")) {
                    view.loadUrl(url, headers);
                } else {
                    openBrowser(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mWebView = new WebView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        // The WebView is added first, so a close button added later is drawn above it.
        addView(mWebView);
        initWebViewProperty(mWebView);

    }

    private void initWebViewProperty(WebView webView) {
        //允许加载混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 关闭默认滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 支持自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放(适用于加载的页面支持缩放的情况下,如果页面支持缩放，那么这两个方法才生效，否则是无效的)
        webView.getSettings().setSupportZoom(false);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(false);
        // 设置在webview中加载页面是否用双场宽的模式来罗盘。如果网页包含viewport标签来定义自己的布局参数，那么不管有没有更改双场宽模式，都会遵循viewport的标签的定义。
        webView.getSettings().setUseWideViewPort(false);
        // 设置webview是否以缩放到屏幕大小的模式来加载页面。假如用户设置了setUseWideViewPort(true),并且页面包含viewport的标签来指定一个宽度，同时将这个属性设置为false，那么viewport的标签的所有限定都会无效。
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportMultipleWindows(true);
        // All file access from pages is switched off.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are always fetched from the network and not served from the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        jsInterface = new JsInterface(getContext());
        // Page scripts must call the bridge by exactly this name.
        webView.addJavascriptInterface(jsInterface, "JsInterface");
        webView.setWebViewClient(new SdkWebViewClient());
    }

    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed when the context is not an Activity. A missing handler for the
            // scheme ends in the catch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }


    public void loadWeb(String url) {
        // Kept as the fallback Referer host until the page navigates to an http link.
        mZoneUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
            // onLoadUrl below fires as soon as the load starts, without waiting for the page to
            // finish.
            mWebView.clearHistory();
            if (mListener != null) {
                mListener.onLoadUrl();
            }
        }

    }

    /**
     * Returns true when the WebView consumed the back press by going back a page, so the caller
     * should not handle it further.
     */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }


    public void setInsertWebADListener(InsertWebListener listener) {
        this.mListener = listener;
    }


    /**
     * jsInterface is created in init by every constructor, so the listener always reaches the
     * bridge.
     */
    public void setOnExitListener(OnWebExitListener listener) {
        if (jsInterface != null) {
            jsInterface.setOnWebExitListener(listener);
        }
    }

    public void setShowClose(boolean show) {
        // The old button is removed first so that repeated calls never stack two buttons.
        if (ivClose != null)
            removeView(ivClose);

        if (show) {
            addClose();
        } else {
            ivClose = null;
        }
    }

    private class SdkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with the excluded host prefix leave the stored Referer host unchanged.
            if (!TextUtils.isEmpty(url) && url.startsWith("http") && !url.startsWith("https://wx.tenpay.com")) {
                refererHost = StringUtils.getSchemeHost(url);
            }
            if (!TextUtils.isEmpty(refererHost)) {
                refererMap.put("Referer", refererHost);
            } else {
                refererMap.put("Referer", StringUtils.getSchemeHost(mZoneUrl));
            }
            doSchemeJump(view, url, refererMap);
            // Returning true stops the WebView from loading by itself; doSchemeJump alone decides
            // where the URL goes.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Pages with certificate errors are never loaded.
            handler.cancel();
        }
    }

}
