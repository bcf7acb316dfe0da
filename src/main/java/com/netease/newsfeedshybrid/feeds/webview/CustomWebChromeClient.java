/*
 * Chrome client for the hybrid view with three jobs: full-screen video, page progress and a
 * prompt-based JavaScript bridge. Video views are layered over the activity's content frame on a
 * black background and removed again in onHideCustomView, which also restores the orientation.
 * Progress goes to the WebViewListener, which must be set before the first page loads because it
 * is used without a null check. Bridge messages arrive through prompt() from pages on three hosts.
 * Each is decoded, parsed into a JsCallMessage, run by the JsCallback and answered through the
 * JsHelper.
 */
package com.netease.newsfeedshybrid.feeds.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.newsfeedshybrid.feeds.callback.JsCallback;
import com.netease.newsfeedshybrid.feeds.listener.WebViewListener;
import com.netease.newsfeedshybrid.feeds.util.DecodeUtil;
import com.netease.newsfeedshybrid.feeds.util.JsCallMessage;
import com.netease.newsfeedshybrid.feeds.util.ServerEnv;
import com.netease.newsfeedshybrid.feeds.util.JsHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Prefix a bridge prompt message must contain; the encoded payload follows it.
     */
    private static final String NEWSFEEDS_JSBRIDGE = "newsfeedsjsbridge://dispatch/";

    private static final String HOST_1  = ServerEnv.HOST;
    private static final String HOST_2  = "news-qa.example";
    private static final String HOST_3  = "testnews.example";


    private Context context;

    /**
     * Non-null only while a full-screen video view is up; it decides whether onShowCustomView
     * shows or hides.
     */
    private View mCustomView;
    private FrameLayout mContentView;
    private FrameLayout mBgView;
    private CustomViewCallback mCustomViewCallback;
    /**
     * Pending task that attaches the video view, kept so onHideCustomView can cancel it if hiding
     * comes first.
     */
    private Runnable mAddVideoRunnable;
    private WebView mWebView;
    /**
     * Orientation the activity requested before the video was shown, restored when it is hidden.
     */
    private int mOriginalOrientation;

    private int mOriginalSystemUiVisibility;
    private WebViewListener mWebViewListener;
    private JsHelper jsHelper;
    private JsCallback callback;

    public JsHelper getJsHelper() {
        return jsHelper;
    }

    public CustomWebChromeClient(Context context, WebView webView) {
        this.context = context;
        this.jsHelper = new JsHelper();
        this.mWebView = webView;
    }

    //视频播放相关的方法

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; both overloads share one path.
        onShowCustomView(view, callback);
    }

    //显示视频播放的View
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // A show request while a view is already up hides the current one and does not show the
        // new view.
        if (mCustomView != null) {
            onHideCustomView();
        } else {
            if (mContentView == null) {
                // The content frame is looked up once and reused; context must be an Activity,
                // since the orientation calls cast it.
                mContentView = (FrameLayout) mWebView.getRootView().findViewById(android.R.id.content);
            }
            mBgView = new FrameLayout(context);
            mBgView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mBgView.setBackgroundColor(Color.BLACK);
            mContentView.addView(mBgView);

            mCustomView = view;
            mOriginalOrientation = ((Activity) context).getRequestedOrientation();
            mCustomViewCallback = callback;
            mAddVideoRunnable = new Runnable() {
                @Override
                public void run() {
                    addVideoView();
                }
            };
            // The black background is added at once, and the video view is added 300 ms later on
            // top of it.
            mContentView.postDelayed(mAddVideoRunnable, 300);
        }
    }

    private void addVideoView() {
        mContentView.addView(mCustomView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    @Override
    public void onHideCustomView() {
        if (mContentView == null) {
            mContentView = (FrameLayout) mWebView.getRootView().findViewById(android.R.id.content);
        }

        mContentView.removeView(mCustomView);
        mContentView.removeView(mBgView);
        // If hiding comes within 300 ms of showing, this stops the video view from being added
        // after everything was removed.
        mContentView.removeCallbacks(mAddVideoRunnable);
        mAddVideoRunnable = null;
        mCustomView = null;
        mBgView = null;
        ((Activity) context).setRequestedOrientation(mOriginalOrientation);
        // The WebView's callback is notified once and then cleared, so a later hide does not
        // notify it again.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
        }
        mCustomViewCallback = null;

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The indicator is shown and updated on every progress step and hidden once progress
        // reaches 100.
        mWebViewListener.showProgressDialog();
        mWebViewListener.setProgress(newProgress);
        if (newProgress == 100) {
            mWebViewListener.hideProgressDialog();
            // Once the page is loaded, a script calls play() on every video element.
            String strJs = "javascript:(function() { var videos = document.getElementsByTagName('video'); "
                    +"for(var i=0;i<videos.length;i++){videos[i].play();}})()";
            view.loadUrl(strJs);
        }
    }


    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Confirming first ends the page's prompt() call on every path, and returning true keeps
        // the WebView from showing a dialog.
        result.confirm();
        // Messages from pages on other hosts are dropped without being parsed.
        if (!isBridgeHost(url)) {
            return true;
        }
        JsCallMessage jsCallMessage = constructMessage(message);
        // Without a JsCallback, messages are parsed but not run and get no reply.
        if (jsCallMessage != null && callback != null) {
            JSONObject jsResult = callback.execute(jsCallMessage);
            // The reply reuses the id from the page's message, so an id of -1 produces no reply in
            // JsHelper.onCallback.
            jsHelper.onCallback(view, jsResult, jsCallMessage.id);
        }
        return true;
    }

    private boolean isBridgeHost(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        try {
            String host = new URL(pageUrl).getHost();
            return HOST_1.equals(host) || HOST_2.equals(host) || HOST_3.equals(host);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Nullable
    private JsCallMessage constructMessage(String url) {
        JsCallMessage msg = null;
        // Messages without the prefix yield null. The payload starts right after the prefix's
        // length, so the prefix is expected at the very start.
        if (url != null && url.contains(NEWSFEEDS_JSBRIDGE)) {
            String funcName = url.substring(NEWSFEEDS_JSBRIDGE.length());
            // The decoded bytes become text in the platform's default charset.
            String response = new String(DecodeUtil.decode(funcName));
            msg = new JsCallMessage();
            JSONObject object = null;
            try {
                object = new JSONObject(response);
                msg.methodName = object.getString("method");
                msg.params = object.getString("params");
                String jsonrpc = object.getString("jsonrpc");
                // Id is -1 unless jsonrpc is exactly "2.0" and an id is present.
                msg.id = "2.0".equals(jsonrpc) && object.has("id") ? object.getInt("id") : -1;
            } catch (JSONException e) {
                // A JSON error still returns the message, with fields not yet reached left null
                // and id left 0.
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * May be null; the bridge then runs no prompt messages.
     */
    public void setJsCallback(JsCallback callback) {
        this.callback = callback;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.mWebViewListener = webViewListener;
    }
}
