/*
 * Hosts an activity web page inside a pull-to-refresh WebView. After the view is created, the
 * argument id is used to fetch ad data. The zone URL from that data gets the show tag, media user
 * id and device info appended before loading. The custom WebViewClient handles every navigation
 * itself, attaching a Referer header or handing non-web schemes to another app. A JsInterface
 * bridge lets page script call back into this fragment, including refreshUserId, which rewrites
 * the current URL's user parameter and reloads. The WebView is created in onCreateView and
 * destroyed in onDestroyView, so calls between those points find it non-null.
 */
package com.dranero.reward.ads.yjf;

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
import com.dranero.reward.listener.OnLoginListener;
import com.dranero.reward.listener.RefreshUserIdListener;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsInterface;
import com.dranero.reward.util.StringUtils;
import com.dranero.reward.view.BaseYjfFragment;
import com.dranero.reward.view.EmarSwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 易积分fragment
 */
public final class YJFFragment extends BaseYjfFragment implements RefreshUserIdListener {

    /**
     * Argument keys used by newInstance and read back in initData.
     */
    private static final String ID = "id";
    private static final String USER_ID = "userId";
    private WebView webview;
    private String mUrl;
    private ADInfoBean mData;
    private OnLoginListener mLoginListener;
    private EmarSwipeRefreshLayout refreshLayout;
    /**
     * Scheme and host of the last http(s) URL navigated to, reused as the Referer for later
     * navigations.
     */
    private String refererHost;
    private HashMap<String, String> refererMap = new HashMap<>();
    private String mZoneUrl;

    /**
     * JavaScript that another component sets to run on the next onResume; it is cleared after
     * running so it runs once.
     */
    public String h5MethodStr;
    /**
     * One-shot flag: when true, the next onResume reloads the page and resets it.
     */
    public boolean isNeedOnStartRefresh = false; //H5弹框页面，第三方分享所需

    /**
     * Media user id from the arguments or setMediaUserId; when empty, loadWeb falls back to the id
     * held by ADManager.
     */
    private String mMediaUserId;

    private int mId;

    /**
     * Keeps every navigation inside this fragment's control and tells the page its access mode
     * after each load.
     */
    private class SdkWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page load, including redirects and reloads, so the page
            // must define getAccessWay.
            webview.loadUrl("javascript:getAccessWay(1)");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs starting with the excluded payment prefix do not replace the stored referer, so
            // pages reached from there still send the earlier host.
            if (!TextUtils.isEmpty(url) && url.startsWith("http") && !url.startsWith("https://wx.tenpay.com")) {
                refererHost = StringUtils.getSchemeHost(url);
            }
            if (!TextUtils.isEmpty(refererHost)) {
                refererMap.put("Referer", refererHost);
            } else {
                refererMap.put("Referer", StringUtils.getSchemeHost(mZoneUrl));
            }
            // Returning true stops the WebView's default navigation; doSchemeJump decides whether
            // the URL loads here with the Referer header or opens outside.
            doSchemeJump(url, refererMap);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of continuing.
            handler.cancel();
        }
    }

    /**
     * The id must be greater than 0, or initData never fetches data and the page stays blank until
     * reloadPage or loadData is called with a valid id.
     */
    public static YJFFragment newInstance(int id) {
        YJFFragment fragment = new YJFFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static YJFFragment newInstance(int id, String mediaUserId) {
        YJFFragment fragment = new YJFFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, id);
        bundle.putString(USER_ID, mediaUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initData() {
        //此接口，仅用于解决sdk集成时，打开页面时，就文件内部初始化userId,避免内部不必要的判断和逻辑
        Bundle arguments = getArguments();
        // An empty user id in the arguments leaves both the field and ADManager unchanged.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString(USER_ID))) {
            mMediaUserId = arguments.getString(USER_ID);
            ADManager.getInstance().setUserId(mMediaUserId);
        }
        // Bundle.getInt returns 0 when the key is missing, so a missing id is treated like an
        // invalid one.
        if (arguments != null && arguments.getInt(ID) > 0) {
            mId = arguments.getInt(ID);
            loadData();
        }
    }

    private void initWebViewProperty(WebView webview) {

        // Mixed-content mode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置webView支持JavaScript
        webview.getSettings().setJavaScriptEnabled(true);
        //是否可以缩放,默认true
        webview.getSettings().setSupportZoom(false);
        //是否显示缩放按钮,默认false
        webview.getSettings().setBuiltInZoomControls(false);
        //是否使用宽视口
        webview.getSettings().setUseWideViewPort(false);
        //是否缩放至屏幕宽度
        webview.getSettings().setLoadWithOverviewMode(false);
        //设置默认字体大小，百分比显示
        webview.getSettings().setTextZoom(100);
        //是否可以弹出窗体
        webview.getSettings().setSupportMultipleWindows(true);
        //设置是否允许webView使用File协议
        webview.getSettings().setAllowFileAccess(true);
        //设置渲染优先级
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置是否开启缓存
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        // The HTTP cache is set to LOAD_NO_CACHE while app cache, DOM storage and database storage
        // stay on, so page script can still keep local state.
        webview.getSettings().setAppCacheEnabled(true);  // 开启应用缓存
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);//不阻止网络图片加载

        //设置编码格式
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        //插件功能
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Page script reaches this object as window.JsInterface. This fragment is registered for
        // user-id refreshes, so script can trigger refreshUserId.
        JsInterface jsInterface = new JsInterface(this);
        jsInterface.setRefreshUserIdListener(this);
        webview.addJavascriptInterface(jsInterface, "JsInterface");
        //设置WebViewClient
        webview.setWebViewClient(new SdkWebViewClient());

    }


    /**
     * 加载H5页面数据
     *
     * @param url H5url
     */
    private void loadWeb(String url) {

        // A user id set later on ADManager is picked up here on each load, unless one was already
        // fixed for this fragment.
        if (TextUtils.isEmpty(mMediaUserId)) {

            mMediaUserId = ADManager.getInstance().getUserId();
        }

        // The zone URL is expected to carry a query string already, because every parameter is
        // joined with '&'. For a URL ending in ?a=1 the result is
        // ?a=1&adzone_show_tag=T&muserid=U&sdk_secret= followed by the device info. mData must be
        // set before this call.
        mUrl = url + "&adzone_show_tag="
                + StringUtils.formatNoNull(mData.getAdzone_show_tag())
                + "&muserid="
                + StringUtils.formatNoNull(mMediaUserId)
                + "&sdk_secret="
                + PhoneInfoBean.getBasePhoneInfo();
        if (webview != null) {
            webview.loadUrl(mUrl);
            // History is cleared so Back does not return to a page from before this load.
            webview.clearHistory();
        }
    }

    public void loadData() {
        if (mId > 0) {
            getAD(mId, new OnGetAdDataListener() {
                @Override
                public void onData(ADInfoBean adinfo) {
                    if (adinfo != null && !TextUtils.isEmpty(adinfo.getZone_url())) {
                        // mData and mZoneUrl are stored before loadWeb because loadWeb reads the
                        // show tag and reloadPage later reuses the zone URL.
                        mData = adinfo;
                        mZoneUrl = adinfo.getZone_url();
                        loadWeb(adinfo.getZone_url());
                    } else {
                        EmarLogger.e("YJFFragment 活动链接获取失败");
                    }
                }

                @Override
                public void onError(EmarAdError errorMsg) {
                    EmarLogger.e("YJFFragment 活动数据获取失败:" + errorMsg);
                }
            });
        } else {
            EmarLogger.e("YJFFragment loadData参数mAdSecret为空");
        }
    }

    @Override
    public void refreshUserId(String mediaUserId) {
        //重新设置
        if (webview != null && !TextUtils.isEmpty(mUrl)) {
            // The URL is rewritten only after a page has been built. It finds the first
            // '&'-separated piece containing "userid=", replaces it with "&muserid=" plus the new
            // id, and reloads.
            if (mUrl.contains("&muserid=")) {
                String[] splits = mUrl.split("&");
                String needReplaceItem = "";
                for (String item : splits) {
                    if (item.contains("userid=")) {
                        needReplaceItem = item;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(needReplaceItem)) {
                    mUrl = mUrl.replace(needReplaceItem, "&muserid=" + mediaUserId);
                    webview.loadUrl(mUrl);
                }
            } else {
                // With no user parameter yet, the new one is appended and the page reloaded.
                mUrl = mUrl + "&muserid=" + mediaUserId;
                webview.loadUrl(mUrl);
            }
        }

    }

    public void reloadPage() {
        //重新加载页面
        if (!TextUtils.isEmpty(mZoneUrl)) {
            // Rebuilding from the cached zone URL skips a new data request but still picks up the
            // current user id; without it the data is fetched again.
            loadWeb(mZoneUrl);
        } else {
            loadData();
        }
    }

    /**
     * 点击返回上一页面
     *
     * @return true:已处理
     */
    @Override
    public boolean onBackPressed() {
        // True means the WebView went back in its own history; false leaves the Back press to the
        // host.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //整体布局
        RelativeLayout rlRoot = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(layoutParams);

        //下拉刷新布局
        refreshLayout = new EmarSwipeRefreshLayout(getContext());
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pull-to-refresh starts disabled and only setPullRefreshEnable turns it on.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new EmarSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before any URL has been built the pull does nothing, but the spinner is still
                // hidden right after.
                if (webview != null && !TextUtils.isEmpty(mUrl)) {
                    webview.reload();
                }
                // 隐藏刷新图标
                refreshLayout.setRefreshing(false);
            }
        });

        //h5加载布局
        webview = new WebView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        refreshLayout.addView(webview);
        rlRoot.addView(refreshLayout);

        initWebViewProperty(webview);
        return rlRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        //h5弹框界面，分享使用，regt回来调刷新
        if (isNeedOnStartRefresh) {
            //界面刷新，进行post请求
            if (webview != null) {
                // The flag is cleared only when a WebView exists, so a resume without one keeps
                // the reload pending.
                isNeedOnStartRefresh = false;
                webview.reload();
            }
        }

        //防止页面未加载出来，资金跳转，webview存在，而且方法存在
        if (webview != null && !TextUtils.isEmpty(h5MethodStr)) {
            // Queued script runs against whatever page is currently loaded, then the queue is
            // emptied.
            webview.loadUrl("javascript:" + h5MethodStr);
            h5MethodStr = "";
        }
    }

    /**
     * Affects only URLs built afterwards; the current page is not reloaded.
     */
    public void setMediaUserId(String mediaUserId) {
        mMediaUserId = mediaUserId;
        ADManager.getInstance().setUserId(mMediaUserId);
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        mLoginListener = loginListener;
    }

    private void doSchemeJump(String adurl, Map<String, String> refererMap) {
        try {
            if (!TextUtils.isEmpty(adurl)) {
                // A URL with no scheme makes the equals call throw, and the catch block then
                // swallows it, so nothing is loaded.
                Uri uri = Uri.parse(adurl);
                String scheme = uri.getScheme();
                //根据协议的参数，判断是否是所需要的url
                if (scheme.equals("http") || scheme.equals("https")) {
                    webview.loadUrl(adurl, refererMap);
                } else {
                    openBrowser(adurl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开浏览器
     *
     * @param url url
     */
    private void openBrowser(String url) {
        try {
            Uri browserUri = Uri.parse(url);
            // If no installed app handles the URI, startActivity throws and the exception is only
            // printed.
            Intent scheme = new Intent(Intent.ACTION_VIEW, browserUri);
            startActivity(scheme);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void needLogin() {
        // Called from outside, for example by page script through the bridge; does nothing when no
        // login listener is set.
        if (mLoginListener != null) {
            mLoginListener.onNeedLogin();
        }
    }

    /**
     * 设置下拉刷新接口
     */
    public void setPullRefreshEnable(boolean isEnable) {
        // Has no effect before onCreateView, since refreshLayout does not exist yet.
        if (refreshLayout != null)
            refreshLayout.setEnabled(isEnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data loading starts only here, after onCreateView has created the WebView that loadWeb
        // needs.
        initData();
    }

    @Override
    public void onDestroyView() {
        if (webview != null) {
            // The WebView is detached from its parent before destroy so the destroyed view is not
            // left in the hierarchy.
            if (webview.getParent() instanceof ViewGroup) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            webview.destroy();
            // Setting it to null makes later callbacks such as refreshUserId, onResume or a late
            // data response skip the WebView.
            webview = null;
        }
        super.onDestroyView();
    }


}
