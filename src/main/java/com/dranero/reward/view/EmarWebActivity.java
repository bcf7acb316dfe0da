/*
 * Shows a full-screen WebView for a URL handed over by the static startWeb or startLandWeb
 * launchers. onCreate reads the intent extras and builds the whole view tree in code before
 * loading the page. Page behaviour runs through three hooks: a WebViewClient that sets the title,
 * routes payment and non-web links and reports main-page failures in interstitial mode; a
 * DownloadListener that downloads an installer and shows a bottom progress strip fed by a Handler;
 * and a JavaScript bridge plus video-result callbacks that call named page functions. When a
 * LandPageBean is supplied, the page becomes a timed browsing task: its countdown pauses in
 * onPause, resumes in onResume and returns 101 or 102 to the launching activity, which then runs
 * the page's completion or give-up script. The static login listener is shared by every instance
 * and replaced on each startWeb call.
 */
package com.dranero.reward.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranero.reward.R;
import com.dranero.reward.bean.LandPageBean;
import com.dranero.reward.bean.OpenPageBean;
import com.dranero.reward.bean.VideoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.listener.DialogSingleListener;
import com.dranero.reward.listener.DialogTwoBtnListener;
import com.dranero.reward.listener.ListenerManager;
import com.dranero.reward.listener.OnLoginListener;
import com.dranero.reward.listener.RefreshUserIdListener;
import com.dranero.reward.listener.onPlayVideoListener;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.network.down.DownloadInfo;
import com.dranero.reward.network.down.DownloadManager;
import com.dranero.reward.network.down.NotifyDownloadManager;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsInterface;
import com.dranero.reward.util.JsonUtils;
import com.dorvania.yicamera.util.DensityUtil;
import com.dranero.reward.util.StringUtils;

import java.util.HashMap;

/**
 * The activity also receives user-id refreshes from the JavaScript bridge and video results
 * registered through ListenerManager. All state lives in instance fields except the static login
 * listener.
 */
public final class EmarWebActivity extends AppCompatActivity implements RefreshUserIdListener, onPlayVideoListener {
    /**
     * URL loaded on create. refreshUserId rewrites it, and the refresh, error and Referer logic
     * all compare against it.
     */
    private String mUrl;

    /**
     * JavaScript snippet run as a javascript: URL on every onResume while it is non-empty. Nothing
     * here clears it, so it runs again on each return to the activity.
     */
    public String h5MethodStr;
    private WebView webview;
    /**
     * True for interstitial mode: the WebView background is transparent, no white window
     * background is set, and main-page load failures close the activity with error 105.
     */
    private boolean insertActivity;
    private boolean hasNavigation;
    private boolean showStatusInfo;//是否显示状态栏
    private boolean refreshEnable;//是否开启下拉刷新
    /**
     * Wraps the WebView; pull-to-refresh is enabled only when the refreshEnable extra was true, or
     * later through setPullRefreshEnable.
     */
    private EmarSwipeRefreshLayout refreshLayout;

    /**
     * Current download task. It is passed to the installer when the finished label is clicked and
     * is deleted from DownloadManager in onDestroy.
     */
    private DownloadInfo downloadInfo;
    /**
     * Set by handler message 10; until then, clicks on the download label do nothing.
     */
    private boolean downloadFinish = false;
    /**
     * Holds the single Referer header sent when a payment-host URL is loaded; the only key ever
     * stored is Referer.
     */
    private HashMap<String, String> refererMap = new HashMap<>();
    /**
     * rlContent holds the refresh layout and every overlay. rlProgressContainer is non-null only
     * while the download strip is shown.
     */
    private RelativeLayout rlProgressContainer, rlContent;
    private LinearLayout llRoot;
    private ProgressBar progressBar;
    private TextView tvDownload;
    private TextView tvTitle;
    /**
     * Static so the launchers can hand it to the instance they start. Each startWeb call
     * overwrites it, including with null, while startLandWeb leaves the previous value in place.
     */
    private static OnLoginListener loginListener;

    //浏览任务
    public boolean isBackWeb;//是否从其他页返回活动
    /**
     * When true, the next onResume that finds a WebView reloads the page once and resets the flag.
     */
    public boolean isNeedOnStartRefresh = false;//根据h5页面检测是否返回来刷新网页
    /**
     * Non-null only when started through startLandWeb. It turns on the countdown overlay, the
     * back-key dialog and the counter handling in onResume and onPause.
     */
    private LandPageBean landPageBean;
    private static final String ARG_LAND_PAGE = "argLandPage";
    /**
     * Script run when a landing page launched from this activity returns 101. giveUpCallback runs
     * for any other result code on request 100.
     */
    public String completeCallback;//完成浏览页回调
    public String giveUpCallback;//取消浏览页回调


    //三种浏览样式
    private TextView tvLandBottomBtn, tvLandBottomMsg, tvLandCounter, tvLandRightTimer;
    /**
     * Style 2 button image; it is reloaded with the end image when the countdown finishes.
     */
    private ImageGifView ivLandRightBtn;


    String downApkUrl = "https://imtt.dd.qq.com/16891/apk/908D96551945E9CA479D807DC86D5215.apk?fsname=com.dranero.newegou_2.1.0_31.apk&hsr=4d5s";
    /**
     * Last scheme and host recorded from an ordinary http navigation, reused as the Referer once
     * the payment host is reached.
     */
    private String refererHost;

    /**
     * 软件下载handle
     */
    @SuppressLint("HandlerLeak")
    private final Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes from the download task: 10 marks completion and turns the label into
            // an install prompt, 11 only logs, and 13 carries the progress fraction as a String in
            // obj. For example, "0.37" sets the bar to 37 and the text to 下载中37%.
            switch (msg.what) {
                case 10:
                    downloadFinish = true;
                    tvDownload.setText("点击安装");
                    break;
                case 11:
                    EmarLogger.e("download error");
                    break;
                case 13:
                    String speed = (String) msg.obj;
                    if (progressBar != null)
                        progressBar.setProgress((int) (100 * Float.valueOf(speed)));
                    tvDownload.setText("下载中" + (int) (100 * Float.valueOf(speed)) + "%");
                    break;
            }
        }
    };

    /**
     * 添加下载进度
     */
    private void addDownloadProgressBar() {
        // Any earlier strip is removed first, so a second download replaces the 50dp strip instead
        // of stacking another.
        removeProgressView();
        rlProgressContainer = new RelativeLayout(this);
        rlProgressContainer.setBackgroundColor(Color.WHITE);
        rlProgressContainer.setPadding(DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.download_bar));
        RelativeLayout.LayoutParams rlProgressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlProgressContainer.addView(progressBar, rlProgressParams);
        tvDownload = new TextView(this);
        tvDownload.setText("下载中");
        tvDownload.setGravity(Gravity.CENTER);
        tvDownload.setTextSize(DensityUtil.dip2px(this, 5));
        tvDownload.setTextColor(Color.parseColor("#ff3e3e"));
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion, a click launches the installer and removes the strip.
                if (downloadFinish) {
                    NotifyDownloadManager.installApk(EmarWebActivity.this, downloadInfo);
                    removeProgressView();
                }
            }
        });
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlProgressContainer.addView(tvDownload, textParams);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added to rlContent after the refresh layout, so it draws over the bottom 50dp of the
        // page.
        rlContent.addView(rlProgressContainer, params);
    }


    /**
     * 创建H5页面布局
     */
    private ViewGroup getWallLayout() {
        // llRoot must be assigned before getNavigationView runs, because that method attaches its
        // insets listener to it.
        llRoot = new LinearLayout(this);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams viewGroupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llRoot.setLayoutParams(viewGroupParams);
        rlContent = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlContent.setLayoutParams(params);
        refreshLayout = new EmarSwipeRefreshLayout(this);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //是否可以下拉刷新
        refreshLayout.setEnabled(refreshEnable);
        // The refresh callback reloads in place and hides the spinner at once, without waiting for
        // the page to finish loading.
        refreshLayout.setOnRefreshListener(new EmarSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webview != null && !TextUtils.isEmpty(mUrl)) {
                    webview.reload();
                }
                refreshLayout.setRefreshing(false);
            }
        });
        webview = new WebView(this);
        RelativeLayout.LayoutParams layoutParamsWW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(layoutParamsWW);
        //插屏
        if (insertActivity == true) {
            webview.setBackgroundColor(Color.TRANSPARENT);
        }
        //激励
        else {
            llRoot.setBackgroundColor(Color.WHITE);
        }
        //带标题栏
        if (hasNavigation) {
            // The navigation bar is added to llRoot before rlContent, so it sits above the page in
            // the vertical layout.
            llRoot.addView(getNavigationView());
        }
        //视频监听
        ListenerManager.getInstance().addWebVideoListener(this, this);
        // The video listener registered just above stays active until onDestroy removes it.
        refreshLayout.addView(webview);
        rlContent.addView(refreshLayout);
        //落地页浮层
        if (landPageBean != null) {
            // The overlay is added after the refresh layout, so it draws on top of the WebView.
            addLandCounterView(rlContent, landPageBean);
        }
        llRoot.addView(rlContent);
        //加载网页属性
        initWebViewProperty(webview);
        return llRoot;
    }

    /**
     * 获取带标题栏的view
     */
    private ViewGroup getNavigationView() {
        // Title bar row: a back arrow on the left, the page title centred, and a close button on
        // the right that finishes whatever the history holds.
        RelativeLayout viewGroup = new RelativeLayout(this);
        viewGroup.setBackgroundColor(Color.WHITE);
        viewGroup.setPadding(0, DensityUtil.dip2px(this, 15), 0, 0);
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageView ivBack = new ImageView(this);
        ivBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 15),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
        ivBack.setImageResource(R.mipmap.emar_web_back);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivBack.setLayoutParams(rightParams);
        viewGroup.addView(ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This arrow walks the WebView history first and closes only when there is none.
                // Unlike the hardware back key, it skips the landing-page dialog.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });
        //刘海屏隐藏标题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later, a display cutout hides the title. tvTitle is null-checked
            // because this listener is attached before the title view is created below, and the
            // insets are consumed so they are not passed on.
            llRoot.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets.getDisplayCutout() != null) {
                        if (tvTitle != null)
                            tvTitle.setVisibility(View.GONE);
                    }
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        tvTitle = new TextView(this);
        RelativeLayout.LayoutParams paramsCenter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitle.setPadding(0, DensityUtil.dip2px(this, 10), 0, 0);
        paramsCenter.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中显示
        tvTitle.setLayoutParams(paramsCenter);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setLines(1);
        tvTitle.setTextSize(DensityUtil.dip2px(this, 5));
        tvTitle.setText("");
        viewGroup.addView(tvTitle);
        ImageView ivTitleClose = new ImageView(this);
        ivTitleClose.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 15),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
        ivTitleClose.setImageResource(R.mipmap.emar_web_close);
        RelativeLayout.LayoutParams rightTitleCloseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTitleCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivTitleClose.setLayoutParams(rightTitleCloseParams);
        ivTitleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewGroup.addView(ivTitleClose);
        return viewGroup;
    }

    /**
     * 设置webview的配置属性
     *
     * @param webView 要配置的webview
     */
    private void initWebViewProperty(WebView webView) {
        // Compatibility mode lets an https page load some http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Fixed at 100 so the system font-size setting does not rescale page text.
        webView.getSettings().setTextZoom(100);
        // Multiple-window support is on, together with scripts opening windows automatically.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load bypasses the HTTP cache, so pull-to-refresh and resume reloads fetch fresh
        // content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        JsInterface ji = new JsInterface(this);
        // The bridge gets the login and user-id listeners only when a login listener exists.
        // Without one, refreshUserId is not wired to the bridge here.
        if (loginListener != null) {
            ji.setOnLoginListener(loginListener);
            ji.setRefreshUserIdListener(this);
        }

        // Page scripts reach the bridge under the global name JsInterface.
        webView.addJavascriptInterface(ji, "JsInterface");
        webView.setDownloadListener(new WebViewDownLoadListener());
        webView.setWebViewClient(new SdkWebViewClient());
    }

    /**
     * Convenience overloads default showStatusInfo to false. This one also clears the static login
     * listener by passing null.
     */
    public static void startWeb(Context context, String path, boolean insertActivity, boolean hasNavigation) {
        startWeb(context, path, insertActivity, hasNavigation, false, null);
    }

    public static void startWeb(Context context, String path, boolean insertActivity, boolean hasNavigation, OnLoginListener listener) {
        startWeb(context, path, insertActivity, hasNavigation, false, listener);
    }

    public static void startWeb(Context context, String path, boolean insertActivity, boolean hasNavigation, boolean showStatusInfo, OnLoginListener listener) {
        // An empty path starts nothing and leaves the static listener unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        loginListener = listener;
        Intent intent = new Intent(context, EmarWebActivity.class);
        intent.putExtra("web_data_key", path);
        intent.putExtra("insertActivity", insertActivity);
        intent.putExtra("hasNavigation", hasNavigation);
        intent.putExtra("showStatusInfo", showStatusInfo);
        context.startActivity(intent);
    }

    /**
     * 启动可加载开关的h5页面
     *
     * @param context      上下文
     * @param openPageBean 页面配置
     */
    public static void startWeb(Context context, OpenPageBean openPageBean, OnLoginListener listener) {
        if (openPageBean == null || TextUtils.isEmpty(openPageBean.getUrl())) {
            return;
        }
        loginListener = listener;
        Intent intent = new Intent(context, EmarWebActivity.class);
        intent.putExtra("web_data_key", openPageBean.getUrl());
        // Only this launcher passes refreshEnable from configuration. The other startWeb overloads
        // leave it absent, so onCreate reads false.
        intent.putExtra("insertActivity", openPageBean.isInsertActivity());
        intent.putExtra("hasNavigation", openPageBean.isHasNavigation());
        intent.putExtra("showStatusInfo", openPageBean.isShowStatusBar());
        intent.putExtra("refreshEnable", openPageBean.isPullRefreshEnable());
        context.startActivity(intent);
    }

    /**
     * 打开浏览任务明细
     *
     * @param activity     发起的activity
     * @param landPageBean 落地页配置
     */
    public static void startLandWeb(Activity activity, LandPageBean landPageBean) {
        if (landPageBean == null || TextUtils.isEmpty(landPageBean.getUrl())) {
            return;
        }
        // Launched for result with request code 100, which the caller's onActivityResult matches.
        // insertActivity and hasNavigation are not passed, so the landing page is non-interstitial
        // with no title bar, and the static login listener is left as it was.
        Intent intent = new Intent(activity, EmarWebActivity.class);
        intent.putExtra("web_data_key", landPageBean.getUrl());
        intent.putExtra(ARG_LAND_PAGE, landPageBean);
        intent.putExtra("showStatusInfo", landPageBean.isShowStatusBar());
        intent.putExtra("refreshEnable", false);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //跟随前一个页面的方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        // Extras are read before getWallLayout because building the layout depends on
        // insertActivity, hasNavigation, refreshEnable and landPageBean.
        mUrl = this.getIntent().getStringExtra("web_data_key");
        insertActivity = this.getIntent().getBooleanExtra("insertActivity", false);
        hasNavigation = this.getIntent().getBooleanExtra("hasNavigation", false);
        showStatusInfo = this.getIntent().getBooleanExtra("showStatusInfo", false);
        refreshEnable = this.getIntent().getBooleanExtra("refreshEnable", false);
        landPageBean = (LandPageBean) getIntent().getSerializableExtra(ARG_LAND_PAGE);
        // Without a URL the activity finishes at once and no views or WebView are created, which
        // is why later callbacks null-check webview.
        if (!TextUtils.isEmpty(mUrl)) {
            this.setContentView(getWallLayout());
            // Cutout mode and status-bar flags are applied after setContentView, once the window
            // has its content.
            handleSpecificScreen();
            handleStatusBar();
            // Non-interstitial pages get a white window background; interstitial pages keep the
            // theme's background behind the transparent WebView.
            if (insertActivity == false) {
                this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            }
            //加载网页
            if (webview != null) {
                webview.loadUrl(mUrl);
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume; nothing in this class sets it to true.
        isBackWeb = false;
        //需要刷新
        if (isNeedOnStartRefresh) {
            // The flag is only consumed when a WebView exists, so it survives a resume without
            // one.
            if (webview != null) {
                isNeedOnStartRefresh = false;
                webview.reload();
            }
        }
        if (webview != null && !TextUtils.isEmpty(h5MethodStr)) {
            webview.loadUrl("javascript:" + h5MethodStr);
        }
        // Each return to the foreground resumes the countdown from lastMillis, until it has
        // finished once.
        if (landPageBean != null && countFinish == false) {
            startCounter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the timer, while lastMillis keeps the remaining time from the last tick.
        if (landPageBean != null && countFinish == false) {
            stopCounter();
        }
    }

    /**
     * 刷新用户id
     *
     * @param userId 新的用户id
     */
    @Override
    public void refreshUserId(String userId) {
        // Does nothing before the page exists or when there is no URL.
        if (webview == null || TextUtils.isEmpty(mUrl)) {
            return;
        }
        //包含muserid
        if (mUrl.contains("?muserid=") || mUrl.contains("&muserid=")) {
            String[] urlParts = mUrl.split("[?&]");
            String userPart = "";
            for (String part : urlParts) {
                if (part.startsWith("muserid=")) {
                    userPart = part;
                    break;
                }
            }
            if (!TextUtils.isEmpty(userPart)) {
                // The separator found before the matched part is reused, so the rewritten URL
                // keeps its query layout.
                String sep = mUrl.contains("?" + userPart) ? "?" : "&";
                mUrl = mUrl.replace(sep + userPart, sep + "muserid=" + userId);
                webview.loadUrl(mUrl);
            }
        }
        //没有muserid
        else {
            mUrl += ((mUrl.contains("?") ? "&" : "?") + "muserid=" + userId);
            webview.loadUrl(mUrl);
        }
    }

    /**
     * 是否开启下拉刷新
     *
     * @param enable 是否开启
     */
    public void setPullRefreshEnable(boolean enable) {
        // Null-safe because the refresh layout exists only after onCreate has built the views.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    /**
     * 网页触发下载时下载安装包
     */
    private class WebViewDownLoadListener implements DownloadListener {


        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download the page triggers is handed to downloadApk, whatever its MIME type or
            // length.
            EmarLogger.d("url:" + url + ",contentLength:" + contentLength);
            downloadApk(url);
        }
    }

    /**
     * 下载安装包
     *
     * @param url 下载地址
     */
    private void downloadApk(String url) {
        // The progress strip appears only when addDownloadTask returns true; downloadHandler is
        // the Handler passed along with the task.
        downloadInfo = NotifyDownloadManager.adInfo2DownloadInfo(this, url);
        if (DownloadManager.getInstance().addDownloadTask(downloadInfo, this, downloadHandler)) {
            addDownloadProgressBar();
        }
    }

    private void removeProgressView() {
        // Clearing the field makes repeated calls no-ops, including the one at the start of
        // addDownloadProgressBar.
        if (rlProgressContainer != null) {
            rlContent.removeView(rlProgressContainer);
            rlProgressContainer = null;
        }
    }

    /**
     * 处理页面标题、跳转和加载错误
     */
    private class SdkWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Titles that are empty, 10 or more characters long, or containing http are replaced
            // by the fixed 积分商城 label. A 7-character title such as My Shop is shown as is, while a
            // bare URL title falls back.
            if (tvTitle != null) {
                String title = view.getTitle();
                if (TextUtils.isEmpty(title) || title.length() >= 10 || title.contains("http")) {
                    tvTitle.setText("积分商城");
                } else {
                    tvTitle.setText(view.getTitle());
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //注意一定要放在scheme判断之前
            if (!TextUtils.isEmpty(url)) {
                //Referer：referer记录http请求的来源地址
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    // Ordinary http and https navigations overwrite the Referer with their own
                    // scheme and host. For the payment host, the stored value is kept, or refilled
                    // from refererHost, or derived from mUrl when nothing has been recorded yet.
                    if (!url.startsWith("https://wx.tenpay.com")) {
                        refererHost = StringUtils.getSchemeHost(url);
                        refererMap.put("Referer", refererHost);
                    } else if (TextUtils.isEmpty(refererMap.get("Referer")) && !TextUtils.isEmpty(refererHost)) {
                        refererMap.put("Referer", refererHost);
                    } else if (TextUtils.isEmpty(refererMap.get("Referer"))) {
                        refererHost = StringUtils.getSchemeHost(mUrl);
                        refererMap.put("Referer", refererHost);
                    }
                }
                //微信支付页带Referer加载
                if (url.startsWith("https://wx.tenpay.com")) {
                    // Payment-host pages are loaded manually with the Referer header, and the
                    // WebView's own handling is suppressed by returning true.
                    webview.loadUrl(url, refererMap);
                    return true;
                }
                // Other schemes go to the system through openBrowser. Returning false at the end
                // lets the WebView load http and https itself.
                String scheme = Uri.parse(url).getScheme();
                if (!scheme.equals("http") && !scheme.equals("https")) {
                    openBrowser(url);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //是否为插屏广告
            if (insertActivity && !TextUtils.isEmpty(mUrl)) {
                //android5.0版本以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only a failure of the main URL itself counts; failing subresources such as
                    // images leave the page open. Error 105 is posted before the activity
                    // finishes.
                    if (insertActivity && request.getUrl().toString().equals(mUrl)) {
                        ListenerManager.getInstance().postNoADError(new EmarAdError(105, "活动加载失败，url:" + mUrl));
                        finish();
                    }
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            //是否为插屏广告
            if (insertActivity && !TextUtils.isEmpty(mUrl)) {
                //android5.0版本以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl().toString().equals(mUrl)) {
                        int statusCode = errorResponse.getStatusCode();
                        // Only 404 and 500 on the main URL close the interstitial; other HTTP
                        // statuses are ignored.
                        if (404 == statusCode || 500 == statusCode) {
                            ListenerManager.getInstance().postNoADError(new EmarAdError(105, "活动加载失败，url:" + mUrl));
                            finish();
                        }
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load, and no way to proceed is offered.
            handler.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in getWallLayout, then removes any download task and tears
        // down the WebView.
        ListenerManager.getInstance().removeWebVideoListener(this);
        if (downloadInfo != null) {
            DownloadManager.getInstance().delDownTask(downloadInfo);
            downloadInfo = null;
        }
        if (webview != null) {
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.destroy();
        }
    }

    private void openBrowser(String url) {
        // Failures such as no app handling the scheme are caught and only printed, leaving the
        // WebView on its current page.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Landing pages get the dialog or close with success;
        // other pages step back in history or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!handleLandPageBack()) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理视频返回
     *
     * @param rewarded 来源类型
     * @param code     结果码
     */
    @Override
    public void onResult(int rewarded, int code) {
        //已存在的sdk
        if (rewarded == 3) {
            // Source 3 is handled on its own and needs no stored ad: code 0 calls
            // existSDKCallBack, code 1 calls againOpenSDK, and other codes do nothing.
            if (code == 0) {
                webview.loadUrl("javascript:existSDKCallBack()");
            }
            //是否重新开启sdk
            else if (code == 1) {
                webview.loadUrl("javascript:againOpenSDK()");
            }
            return;
        }
        String currentJson = ADManager.getInstance().getCurrentAdJson();
        // All remaining codes need stored ad JSON; when there is none, no script is called.
        if (TextUtils.isEmpty(currentJson)) {
            return;
        }
        //检测非空后发送
        if (code == 1) {
            webview.loadUrl("javascript:lotteryGoldExist()");
        } else if (code == 3) {
            webview.loadUrl("javascript:lotteryAfterVidew()");
        } else if (code == 0 || code == 4) {
            //标记对应平台
            if (rewarded == 1) {
                // For codes 0 and 4, source 1 calls setWide_point_adv(1) and source 2 calls
                // setPangolin_adv(1); other sources set neither.
                ADManager.getInstance().setWide_point_adv(1);
            } else if (rewarded == 2) {
                ADManager.getInstance().setPangolin_adv(1);
            }
            String filterBeanJson = JsonUtils.objectToJson(ADManager.getInstance().getFilterBean());
            if (code == 4) {
                // Code 4 round-trips the ad JSON through VideoBean to set videoError to 1, so the
                // page receives the same ad marked as failed.
                VideoBean videoBean = JsonUtils.parseJsonStringToObject(currentJson, VideoBean.class);
                videoBean.setVideoError(1);
                currentJson = JsonUtils.objectToJson(videoBean);
            }
            // Both JSON strings are spliced in as literal arguments, giving a call shaped like
            // isHasVideo({...},{...}).
            webview.loadUrl("javascript:isHasVideo(" + currentJson + "," + filterBeanJson + ")");
        } else if (code == 2) {
            // Code 2 passes only the ad JSON, read again from ADManager.
            webview.loadUrl("javascript:isHasVideo(" + ADManager.getInstance().getCurrentAdJson() + ")");
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Without the status bar, the immersive flags are reapplied each time the window regains
        // focus, for example after a landing-page dialog closes.
        if (showStatusInfo == false) {
            if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * 特殊屏幕兼容
     */
    private void handleSpecificScreen() {
        //刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets content extend into the cutout area; the insets listener in
            // getNavigationView then hides the title.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 是否显示状态栏
     */
    private void handleStatusBar() {
        if (showStatusInfo) {
            // status bar color
            int versionCode = Build.VERSION.SDK_INT;
            // The transparent status bar over the content applies only above API 23. With
            // showStatusInfo true on API 23 or below, the window flags are left as they are.
            if (versionCode > Build.VERSION_CODES.M) {
                Window window = this.getWindow();
                //取消透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // With showStatusInfo false, the status bar is hidden and content laid out beneath it;
            // onWindowFocusChanged later adds immersive sticky mode.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Expects hex digits without the hash, so FF4800 becomes #FF4800. A malformed value is caught
     * and only logged.
     */
    private void setStatusBarColor(String statusColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                //取消透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#" + statusColor));
            }
        } catch (Exception e) {
            EmarLogger.e("EmarWeb状态栏颜色设置失败");
        }
    }

    /****************************************浏览任务 begin*******************************************/
    private long lastMillis = 0;
    /**
     * One CountDownTimer at a time. lastMillis above holds the remaining milliseconds, where 0
     * means start again from the configured seconds.
     */
    private CountDownTimer timer;
    /**
     * Set once the countdown ends and never reset. From then on, back and overlay clicks close the
     * page with success.
     */
    private boolean countFinish = false;

    /**
     * 添加浏览UI
     *
     * @param container    父布局
     * @param landPageBean 落地页配置
     */
    private void addLandCounterView(RelativeLayout container, final LandPageBean landPageBean) {
        RelativeLayout rlCounter = new RelativeLayout(this);
        // Style 1 is a top bar with its own back arrow and countdown text. Style 2 is a 60dp image
        // button near the bottom right with the timer text drawn over it. Style 3 is a translucent
        // bottom bar with a message and a claim button. Any other value adds an empty overlay.
        switch (landPageBean.getStyle()) {
            case 1://顶部
                rlCounter.setGravity(Gravity.CENTER_VERTICAL);
                rlCounter.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.topMargin = DensityUtil.dip2px(this, 30);
                rlCounter.setLayoutParams(params1);
                //返回图标
                ImageView ivBack = new ImageView(this);
                ivBack.setPadding(0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
                ivBack.setImageResource(R.mipmap.emar_land_counter_back);
                RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlCounter.addView(ivBack, ivBackParams);
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleLandPageBack();
                    }
                });
                //倒计时
                tvLandCounter = new TextView(this);
                tvLandCounter.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 4),
                        DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 4));
                tvLandCounter.setBackgroundResource(R.drawable.rect_66000000_15);
                tvLandCounter.setTextColor(Color.WHITE);
                tvLandCounter.setGravity(Gravity.CENTER);
                tvLandCounter.setText("剩余浏览：10s");
                RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                counterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                counterParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlCounter.addView(tvLandCounter, counterParams);
                break;
            case 2://右下角
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.rightMargin = DensityUtil.dip2px(this, 20);
                params2.bottomMargin = DensityUtil.dip2px(this, 180);
                rlCounter.setLayoutParams(params2);
                ivLandRightBtn = new ImageGifView(this);
                RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
                // The image and the timer text share the same 60dp box with no placement rule, so
                // the text sits on top of the image.
                rlCounter.addView(ivLandRightBtn, ivParams);
                ADManager.getInstance().getImageLoader().loadImage(ivLandRightBtn, landPageBean.getRightCountingImg(), null);
                ivLandRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the countdown ends, a click pauses it and shows the click tip;
                        // closing that dialog resumes from the remaining time.
                        if (countFinish) {
                            landPageClose(true);
                        } else {
                            stopCounter();
                            DialogHelper.createSingleBtnDialog(EmarWebActivity.this, landPageBean.getClickTips(),
                                    "关闭", new DialogSingleListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            startCounter();
                                        }
                                    }).show();
                        }
                    }
                });
                tvLandRightTimer = new TextView(this);
                tvLandRightTimer.setTextColor(Color.parseColor("#FF4800"));
                tvLandRightTimer.setGravity(Gravity.CENTER);
                tvLandRightTimer.setTextSize(DensityUtil.dip2px(this, 5));
                tvLandRightTimer.setText("10s");
                RelativeLayout.LayoutParams rightTimerParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
                rlCounter.addView(tvLandRightTimer, rightTimerParams);
                break;
            case 3:
                //半透明底部
                rlCounter.setBackgroundResource(R.drawable.rect_66000000_15);
                rlCounter.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
                params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params3.setMargins(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
                rlCounter.setLayoutParams(params3);
                //bottomTips
                tvLandBottomMsg = new TextView(this);
                tvLandBottomMsg.setTextColor(Color.parseColor("#FFF6CC"));
                tvLandBottomMsg.setTextSize(DensityUtil.dip2px(this, 5));
                tvLandBottomMsg.setText("游戏任务进行中");
                RelativeLayout.LayoutParams bottomMsgParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomMsgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlCounter.addView(tvLandBottomMsg, bottomMsgParams);
                //bottomBtn
                tvLandBottomBtn = new TextView(this);
                tvLandBottomBtn.setTextColor(Color.WHITE);
                tvLandBottomBtn.setGravity(Gravity.CENTER);
                tvLandBottomBtn.setPadding(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 4),
                        DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 4));
                tvLandBottomBtn.setTextSize(DensityUtil.dip2px(this, 4));
                tvLandBottomBtn.setText("完成倒计时：10s");
                tvLandBottomBtn.setBackgroundResource(R.drawable.rect_ff8a2b_15);
                tvLandBottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until the countdown has finished.
                        if (countFinish) {
                            landPageClose(true);
                        }
                    }
                });
                RelativeLayout.LayoutParams bottomBtnParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                bottomBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlCounter.addView(tvLandBottomBtn, bottomBtnParams);
                break;
        }
        container.addView(rlCounter);
        //打开游戏浏览任务，游戏左上角返回
        if (landPageBean.getStyle() != 1 && landPageBean.getShowBack() == 1) {
            // Styles other than 1 get a separate back arrow when showBack is 1, since style 1
            // already has one in its bar. With no alignment rule, this row sits at the top of the
            // container.
            RelativeLayout rlBack = new RelativeLayout(this);
            rlBack.setGravity(Gravity.CENTER_VERTICAL);
            rlBack.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlBack.setLayoutParams(backParams);
            ImageView ivBack = new ImageView(this);
            ivBack.setPadding(0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
            ivBack.setImageResource(R.mipmap.emar_land_counter_back);
            RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlBack.addView(ivBack, ivBackParams);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLandPageBack();
                }
            });
            container.addView(rlBack);
        }
    }

    private boolean handleLandPageBack() {
        // Returns true whenever a landing page is active, so the back key is consumed. Returning
        // false lets the caller fall back to WebView history or finish.
        if (landPageBean != null && countFinish == false) {
            stopCounter();
            // While counting, the timer pauses and a dialog offers to give up, closing with 102,
            // or to continue, which resumes the countdown.
            DialogHelper.createTwoBtnDialog(EmarWebActivity.this, landPageBean.getBackTips(),
                    "放弃奖励", "继续观看", new DialogTwoBtnListener() {
                        @Override
                        public void onLeft(Dialog dialog) {
                            dialog.dismiss();
                            landPageClose(false);
                        }

                        @Override
                        public void onRight(Dialog dialog) {
                            dialog.dismiss();
                            startCounter();
                        }
                    }).show();
            return true;
        } else if (landPageBean != null && countFinish) {
            landPageClose(true);
            return true;
        }
        return false;
    }

    private void startCounter() {
        // A duration of 0 starts no timer, so the task never completes by itself.
        if (landPageBean != null && landPageBean.getSeconds() != 0) {
            // Keeps the remaining time after a pause. For 15 seconds it starts at 15000, and a
            // pause after about six seconds resumes from roughly 9000.
            if (lastMillis <= 0) {
                lastMillis = landPageBean.getSeconds() * 1000;
            }
            // Any earlier timer is cancelled first, so resume and dialog callbacks never run two
            // countdowns at once.
            stopCounter();
            timer = new CountDownTimer(lastMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    lastMillis = millisUntilFinished;
                    switch (landPageBean.getStyle()) {
                        case 1:
                            // Seconds are truncated, so 14999 ms shows as 14s.
                            String timeDesc = "剩余浏览：" + millisUntilFinished / 1000 + "s";
                            tvLandCounter.setText(timeDesc);
                            break;
                        case 2:
                            tvLandRightTimer.setText(millisUntilFinished / 1000 + "s");
                            break;
                        case 3:
                            String bottomBtnDesc = "完成倒计时：" + millisUntilFinished / 1000 + "s";
                            tvLandBottomBtn.setText(bottomBtnDesc);
                            break;
                    }
                }

                @Override
                public void onFinish() {
                    // Marking completion and zeroing the remaining time makes onResume and onPause
                    // skip the counter from now on.
                    countFinish = true;
                    lastMillis = 0;
                    String timeDesc;
                    switch (landPageBean.getStyle()) {
                        case 1:
                            // The default text uses the configured seconds and is replaced by
                            // topCompleteMsg when that is set.
                            timeDesc = "已浏览" + landPageBean.getSeconds() + "s\n获得奖励";
                            if (!TextUtils.isEmpty(landPageBean.getTopCompleteMsg())) {
                                timeDesc = landPageBean.getTopCompleteMsg();
                            }
                            tvLandCounter.setText(timeDesc);
                            break;
                        case 2:
                            tvLandRightTimer.setText("");
                            if (!TextUtils.isEmpty(landPageBean.getRightEndImg())) {
                                ADManager.getInstance().getImageLoader().loadImage(ivLandRightBtn, landPageBean.getRightEndImg(), null);
                            }
                            break;
                        case 3:
                            String bottomBtnDesc = "领取";
                            String bottomMsgDesc = "游戏任务已完成";
                            if (!TextUtils.isEmpty(landPageBean.getBottomCompleteMsg())) {
                                bottomMsgDesc = landPageBean.getBottomCompleteMsg();
                            }
                            tvLandBottomMsg.setText(bottomMsgDesc);
                            tvLandBottomBtn.setBackgroundResource(R.drawable.rect_ff8a2b_15);
                            tvLandBottomBtn.setText(bottomBtnDesc);
                            break;
                    }
                }
            }.start();
        }
    }

    private void stopCounter() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void landPageClose(boolean success) {
        // 101 reports completion and 102 giving up; the launching activity reads them in
        // onActivityResult.
        setResult(success ? 101 : 102);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100, the code startLandWeb uses, is handled. Result 101 runs
        // completeCallback, and any other result code, including 102, runs giveUpCallback, each as
        // a javascript: URL.
        if (requestCode == 100) {
            if (resultCode == 101) {
                if (!TextUtils.isEmpty(completeCallback)) {
                    webview.loadUrl("javascript:" + completeCallback);
                } else {
                    EmarLogger.e("落地页观看完成js回调方法为空");
                }
            } else {
                if (!TextUtils.isEmpty(giveUpCallback)) {
                    webview.loadUrl("javascript:" + giveUpCallback);
                } else {
                    EmarLogger.e("落地页放弃观看js回调方法为空");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
