/*
 * Loads an ad zone page into a WebView built in code. Once the view exists, the ad secret from the
 * arguments is sent to getAD, and the zone URL that comes back is loaded with the media user id
 * and device info appended. Every link tap in the page is intercepted. http(s) links reload in the
 * same WebView with a Referer header, and any other scheme is handed to an external activity. Back
 * presses walk the WebView history, and the WebView is destroyed with the view, so webview is
 * non-null only between onCreateView and onDestroyView.
 */
package com.dranero.reward.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.bean.PhoneInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsInterface;
import com.dranero.reward.util.StringUtils;
import com.dranero.reward.view.EmarBaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework recreates fragments through the empty public constructor, so settings travel in
 * the arguments Bundle built by newInstance rather than in constructor fields.
 */
public final class EmarFragment extends EmarBaseFragment {
    private static final String MEDIA_USER_ID = "mediaUserId";
    private static final String AD_SECRET = "adSecret";
    private String mMediaUserId, mAdSecret;
    private WebView webview;
    /**
     * Holds the host from the last http(s) navigation and is kept across taps, so a later tap
     * whose URL gives no host still reuses it as the Referer.
     */
    private String refererHost;
    /**
     * The same map is reused for every navigation, and each time its single Referer entry is
     * overwritten.
     */
    private HashMap<String, String> refererMap = new HashMap<String, String>();
    private OnLoginListener mLoginListener;
    /**
     * Set only when ad data arrives with a non-empty zone URL, and used as the Referer source
     * until any http navigation has set refererHost.
     */
    private String mZoneUrl;

    public EmarFragment() {

    }

    private void doSchemeJump(String url, Map<String, String> header) {

        try {
            if (!TextUtils.isEmpty(url)) {
                String scheme = Uri.parse(url).getScheme();
                if (scheme.equals("http") || scheme.equals("https")) {
                    webview.loadUrl(url, header);
                } else {
                    openBrowser(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The media user id is only overwritten when the argument is non-empty, so a value from
     * setMediaUserId survives an empty argument. loadData runs only when a secret is present;
     * without one the WebView stays blank.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString(MEDIA_USER_ID))) {
                mMediaUserId = bundle.getString(MEDIA_USER_ID);
            }
            if (!TextUtils.isEmpty(bundle.getString(AD_SECRET))) {
                mAdSecret = bundle.getString(AD_SECRET);
                loadData();
            }
        }
    }

    /**
     * Must run before any load, which holds because onCreateView calls it before onViewCreated
     * starts loading. JavaScript must be on for the page to reach the bridge registered as
     * "JsInterface", which receives this fragment. The mixed-content setting exists only from API
     * 21, hence the version guard.
     */
    private void initWebViewProperty(WebView webview) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(false);
        // A fixed 100 percent text zoom keeps the page layout independent of the system font
        // scale.
        webview.getSettings().setTextZoom(100);
        webview.getSettings().setSupportMultipleWindows(true);

        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load fetches from the network instead of the HTTP cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.addJavascriptInterface(new JsInterface(this), "JsInterface");
        webview.setWebViewClient(new SdkWebViewClient());

    }

    private void loadWeb(String url) {
        url = url + "&muserid=" + StringUtils.formatNoNull(mMediaUserId) + "&sdk_secret=" + PhoneInfoBean.getBasePhoneInfo();
        if (webview != null) {
            webview.loadUrl(url);
            // Clearing history right after the load starts keeps onBackPressed from returning to
            // pages shown before this zone page.
            webview.clearHistory();
        }
    }

    public static EmarFragment newInstance(String adSecret) {
        EmarFragment fragment = new EmarFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AD_SECRET, adSecret);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores the media user id, which initData reads and loadWeb appends as muserid.
     */
    public static EmarFragment newInstance(String adSecret, String mediaUserId) {
        EmarFragment fragment = new EmarFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AD_SECRET, adSecret);
        bundle.putString(MEDIA_USER_ID, mediaUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts any activity that handles ACTION_VIEW for the URI. If no activity matches or the
     * fragment is detached, the exception is caught and printed.
     */
    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so a host can reload the zone. Only a non-null result with a non-empty zone URL is
     * loaded, and errors from getAD are ignored.
     */
    public void loadData() {
        if (!TextUtils.isEmpty(mAdSecret)) {
            getAD(mAdSecret, new OnGetAdDataListener() {
                @Override
                public void onData(ADInfoBean data) {
                    if (data != null && !TextUtils.isEmpty(data.getZone_url())) {
                        mZoneUrl = data.getZone_url();
                        loadWeb(data.getZone_url());
                    }
                }

                @Override
                public void onError(EmarAdError adError) {

                }
            });
        } else {
            EmarLogger.e("EmarFragment loadData参数mAdSecret为空");
        }
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void needLogin() {
        if (mLoginListener != null) {
            mLoginListener.onNeedLogin();
        }
    }

    /**
     * Returns true when the back press was consumed by stepping back in the WebView history, and
     * false when there is nothing to go back to or no WebView.
     */
    @Override
    public boolean onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        webview = new WebView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        layout.addView(webview);
        initWebViewProperty(webview);
        return layout;
    }

    /**
     * initData runs after the WebView was created in onCreateView, so a load that completes finds
     * it ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * The WebView is removed from its parent before destroy, then nulled so loadWeb and
     * onBackPressed skip it afterwards.
     */
    @Override
    public void onDestroyView() {
        if (webview != null) {
            if (webview.getParent() instanceof ViewGroup) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }

    /**
     * Affects only later loadWeb calls, since the id is read when the URL is built.
     */
    public void setMediaUserId(String mediaUserId) {
        mMediaUserId = mediaUserId;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mLoginListener = listener;
    }

    interface OnLoginListener {
        void onNeedLogin();
    }

    private class SdkWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        /**
         * The load is cancelled on any certificate error instead of proceeding.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }

        /**
         * Returns true for every URL, so the WebView never navigates by itself and every load goes
         * through doSchemeJump. Any URL beginning with "http", which also covers https, except one
         * payment host prefix, becomes the Referer source via StringUtils.getSchemeHost. Until
         * then, the Referer comes from the zone URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http") && !url.startsWith("https://wx.tenpay.com")) {
                    refererHost = StringUtils.getSchemeHost(url);
                }
            }
            if (!TextUtils.isEmpty(refererHost)) {
                refererMap.put("Referer", refererHost);
            } else {
                refererMap.put("Referer", StringUtils.getSchemeHost(mZoneUrl));
            }
            doSchemeJump(url, refererMap);
            return true;
        }

    }
}
