/*
 * Hosts a LoadingWebView that opens a fixed page, shows the page title in a header, turns
 * JavaScript confirm() calls into app dialogs and hands one custom URL scheme to other apps.
 * onViewCreated binds the views and calls loadUrl, which normalises the URL and installs both
 * clients before loading the page. onPause and onResume forward to the web view's own pause and
 * resume.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.listener.DialogCallback;
import com.dorvania.yicamera.view.LoadingWebView;
import com.syvolin.log.AntsLog;

public class WebViewFragment extends BaseFragment {
    private LoadingWebView webView = null;
    private TextView titleView;
    /**
     * Default address read by loadUrl, which adds a scheme if the value does not start with http.
     */
    private String url = "http://www.camera-shop.example/shopping/index.html";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.titleText);
        webView = (LoadingWebView) view.findViewById(R.id.webviewFaq);
        loadUrl();
    }

    @Override
    public void onPause() {
        // webView is set in onViewCreated, so these calls depend on the view existing whenever the
        // fragment pauses or resumes.
        webView.pauseWebView();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.resumeWebView();
        super.onResume();
    }

    protected void loadUrl() {
        if (url!=null && !(url.toLowerCase().startsWith("http")))
            if(url.contains("443"))
                url = "https://"+url;
            else
                url = "http://"+url;

        if (url != null) {
            AntsLog.d("WebViewFragment","show web:"+url);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                    if (getActivity() instanceof BaseActivity && !((BaseActivity) getActivity()).isForegroundRunning) {
                        result.cancel();
                    } else {
                        getHelper().showDialog(message, getString(R.string.cancel), getString(R.string.ok), new DialogCallback() {

                            @Override
                            public void onPositiveClick(SimpleDialogFragment dialog) {
                                result.confirm();
                            }

                            @Override
                            public void onNegativeClick(SimpleDialogFragment dialog) {
                                result.cancel();
                            }
                        });
                    }
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Each title the page reports replaces the header text.
                    titleView.setText(title);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // An empty URL returns true, so the WebView neither loads it nor passes it on.
                    boolean handled = true;
                    if (!TextUtils.isEmpty(url)) {
                        // This scheme is opened as an ACTION_VIEW intent and never loaded in the
                        // WebView; if no activity can take it, the exception is only logged.
                        if (url.startsWith("taobao://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                AntsLog.d("WebViewFragment", e.toString());
                            }
                        } else {
                            // Other URLs get the default WebViewClient answer, false, which lets
                            // the WebView load them itself.
                            handled = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                    return handled;
                }
            });
            webView.loadPage(url);
        }
    }
}
