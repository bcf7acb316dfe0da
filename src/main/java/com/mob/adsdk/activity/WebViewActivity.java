/*
 * In-app browser that loads the URL from the "urlIntent" extra into a WebView, with a title, a
 * progress bar and back and close buttons. A navigation whose URL does not start with http or ftp
 * but has both a scheme and a host triggers an ACTION_VIEW hand-off to another app, and so does a
 * download. The static jumpMode decides whether a confirmation dialog comes first. Each hand-off
 * finishes this activity. SSL errors are logged and the load is cancelled, and onDestroy dismisses
 * any dialog and destroys the WebView.
 */
package com.mob.adsdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mob.adsdk.utils.MobAdLogger;
import com.mob.adsdk.utils.ResourceUtil;

public class WebViewActivity extends Activity implements View.OnClickListener, DownloadListener {

    /**
     * 1 shows a confirmation dialog before leaving the app or starting a download; any other value
     * hands off at once. Being static, it applies to every instance of this activity.
     */
    public static int jumpMode = 0;

    private AlertDialog dialog;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private String url;

    private final class WebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means a page with a certificate error never loads; the error is only
            // logged.
            MobAdLogger.offlineLog(error.toString());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // getTitle() still returns the current page, so the bar shows the title of the page
            // the link was tapped on, not of the target.
            titleView.setText(view.getTitle());
            // 非 http/https/ftp 的链接交给外部应用处理
            if (!tryOpenExternal(url)) {
                view.loadUrl(url);
            }
            // Always true, so the WebView never navigates by itself; a page loads only through the
            // loadUrl call above.
            return true;
        }
    }

    private boolean tryOpenExternal(String url) {
        try {
            if (!url.startsWith("http") && !url.startsWith("https")
                    && !url.startsWith("ftp")) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                    if (jumpMode == 1) {
                        showConfirmDialog("即将跳出应用，查看详情？", this.url);
                    } else {
                        openUrl(this.url);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button. Confirm opens the URL and
     * finishes; cancel only closes the dialog. The field keeps the dialog so that onDestroy can
     * dismiss it.
     */
    private void showConfirmDialog(String text, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setTitle("温馨提示");
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(url);
                    }
                });
        builder.setNegativeButton("取消", null);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * startActivity throws when no app handles the URI. In that case finish() is skipped. When the
     * call comes through tryOpenExternal, that exception is caught there, and the link then loads
     * in the WebView instead.
     */
    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
    }

    /**
     * 响应webview中的下载文件操作
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        MobAdLogger.d("webView onDownloadStart");
        // Unlike the link case, the download URL itself is what gets handed off.
        if (jumpMode == 1) {
            showConfirmDialog("即将跳出应用，开始下载？", url);
        } else {
            openUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // 响应包含返回键在内的所有控件点击事件
        if (v.getId() == ResourceUtil.getResId(this, "id", "iv_back")) {
            // 返回上一级页面
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == ResourceUtil.getResId(this, "id", "iv_close")) {
            // Close finishes at once, whatever back history the WebView holds.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views and the layout are looked up by name through ResourceUtil, so the layout must
        // define tv_title, progressBar, webView, iv_close and iv_back.
        setContentView(ResourceUtil.getLayoutRes(this, "activity_mobadsdk_webview"));
        this.url = getIntent().getStringExtra("urlIntent");
        this.titleView = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_title"));
        this.progressBar = (ProgressBar) findViewById(ResourceUtil.getResId(this, "id", "progressBar"));
        this.webView = (WebView) findViewById(ResourceUtil.getResId(this, "id", "webView"));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);// 设置支持javascript脚本
        ws.setBuiltInZoomControls(true);//support zoom, default is false
        ws.setDomStorageEnabled(true);//open local storage,default is false
        ws.setAllowFileAccess(false);
        ws.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http subresources on API 21 and above.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebClient());
        findViewById(ResourceUtil.getResId(this, "id", "iv_close")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "iv_back")).setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible only for progress from 1 to 99; at 0 and at 100 it is hidden.
                if (newProgress > 0 && newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.setDownloadListener(this);
        // With no URL, only a log entry is written and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            MobAdLogger.offlineLog("destUrl is null");
        }
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open confirmation dialog from outliving the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
        // 资源回收
        if (webView != null) {
            // The WebView is detached from its parent and emptied before destroy().
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
