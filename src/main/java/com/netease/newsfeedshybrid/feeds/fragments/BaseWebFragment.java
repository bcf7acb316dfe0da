/*
 * Places a HybridView in a fragment and connects it to the host. onCreateView inflates the layout
 * and creates the view. It then registers this fragment as the view's JsCallback and adds a
 * listener that drives the progress bar and the error placeholder, and the subclass loads content
 * in initWebView. Page calls arrive in execute and go to the host's CustomCallback, or to the
 * default one. mUrl is kept across recreation through the saved state, and the view is paused,
 * resumed and destroyed along with the fragment.
 */
package com.netease.newsfeedshybrid.feeds.fragments;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.NNFHybridSDK;
import com.netease.newsfeedshybrid.feeds.base.BlankView;
import com.netease.newsfeedshybrid.feeds.callback.CustomCallback;
import com.netease.newsfeedshybrid.feeds.callback.DefaultCustomCallBack;
import com.netease.newsfeedshybrid.feeds.callback.JsCallback;
import com.netease.newsfeedshybrid.feeds.listener.WebViewListener;
import com.netease.newsfeedshybrid.feeds.util.JsCallMessage;
import com.netease.newsfeedshybrid.feeds.util.ServerEnv;
import com.netease.newsfeedshybrid.feeds.webview.HybridView;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * WebView基类 Fragment
 */
public abstract class BaseWebFragment extends Fragment implements JsCallback {

    protected HybridView mWebView;
    protected ProgressBar mProgressBar;
    protected View mRootView;
    /**
     * Defaults to the feed address. Subclass factories replace it before the view is built.
     */
    protected String mUrl = ServerEnv.BASE_URL;
    private BlankView mBlankView;
    private FrameLayout mWebViewContainer;
    private WebViewListener mWebViewListener;

    /**
     * True only after a reflective onPause has succeeded, so onResume resumes the view just once
     * for each pause.
     */
    private boolean isOnPause;

    private static final String DETAIL_URL = "detail_url";

    /**
     * Must run after mWebViewContainer is set. The placeholder starts hidden over the web view,
     * and a tap hides it and reloads mUrl.
     */
    private void initBlankView() {
        mBlankView = new BlankView(getActivity());
        mBlankView.setBlankIconDrawable(getActivity().getResources().getDrawable(
                R.drawable.nfh_ic_search_data));
        mBlankView.setBlankHint("页面加载失败");
        mBlankView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    if (mBlankView != null) {
                        mBlankView.setVisibility(View.INVISIBLE);
                    }
                    mWebView.loadUrl(mUrl);
                }
            }
        });
        mBlankView.setVisibility(View.INVISIBLE);
        mWebViewContainer.addView(mBlankView);
    }

    private void initProgressBar() {
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.webview_content_progress);
        // Raises the bar to the top of its parent's drawing order.
        mProgressBar.bringToFront();
    }

    private void initView() {
        mWebViewContainer = (FrameLayout) mRootView.findViewById(R.id.webview_container_fl);

        mWebView = new HybridView(getActivity());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setJsCallback(this);

        initWebViewListener();
        mWebView.setWebViewListener(mWebViewListener);

        // Order matters: the web view goes into the container before the placeholder, so the
        // placeholder draws above it. initWebView runs last, once the callback and the listener
        // are in place.
        mWebViewContainer.addView(mWebView);
        initBlankView();
        initWebView();
    }

    private void initWebViewListener() {
        mWebViewListener = new WebViewListener() {
            @Override
            public void hideBlankView() {
                if (mBlankView != null) {
                    mBlankView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void hideProgressDialog() {
                // The progress methods need mProgressBar, which onCreateView sets right after
                // initView.
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void setProgress(int progress) {
                mProgressBar.setProgress(progress);
            }

            @Override
            public void showBlankView() {
                if (mBlankView != null) {
                    mBlankView.setVisibility(View.VISIBLE);
                } else {
                    // Builds the placeholder on demand if none exists yet.
                    initBlankView();
                    mBlankView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showProgressDialog() {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * If the host's callback returns false, the default handler gets a second try. If no host
     * callback is set, the default handler runs once, and because it returns true no second call
     * follows. Replies go only into outparams.
     */
    private void processCallback(String handle, String params, JSONObject outparams) {
        boolean result = false;
        CustomCallback customCallback = NNFHybridSDK.getCustomCallback();
        if (customCallback == null) {
            customCallback = DefaultCustomCallBack.getInstance();
        }
        result = customCallback.action(mWebView, handle, params, outparams);

        if (!result) {
            DefaultCustomCallBack.getInstance().action(mWebView, handle, params, outparams);
        }
    }

    /**
     * Detaches the view from its parent before it is stopped and cleared. Any Throwable from
     * destroy is swallowed, so teardown of the fragment goes on.
     */
    private void webviewDestroy() {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
        }
    }

    @Override
    public JSONObject execute(JsCallMessage message) {
        // Each call gets a new reply object. An init call, for example, returns the code, message
        // and data that the handler writes.
        JSONObject out = new JSONObject();
        processCallback(message.methodName, message.params, out);
        return out;
    }

    protected abstract void initWebView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the url saved in onSaveInstanceState. A factory's value does not survive
            // recreation, so without this the fragment would load the feed address.
            mUrl = savedInstanceState.getString(DETAIL_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nfh_fragment_base_web, container, false);
        initView();
        initProgressBar();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webviewDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (mWebView != null) {
                // The view's onPause is called by reflection. isOnPause is set only if the call
                // succeeds, so onResume never resumes a view that was not paused.
                Method method = mWebView.getClass().getMethod("onPause");
                method.invoke(mWebView, (Object[]) null);

                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            if (isOnPause) {
                if (mWebView != null) {
                    Method method = mWebView.getClass().getMethod("onResume");
                    method.invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DETAIL_URL, mUrl);
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Only valid after onCreateView, because mWebView is null before it.
        mWebView.loadUrl(mUrl);
    }


}
