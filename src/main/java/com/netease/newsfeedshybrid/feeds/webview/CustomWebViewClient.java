/*
 * Web view client that hands every navigation to native code instead of loading it, serves the
 * bridge script from the app's assets and reports load errors. Navigations and errors become
 * JsCallMessage objects passed to the JsCallback. Links on the three known hosts go as
 * openLinkByParam and all others as openAD. Messages built here carry no JSON-RPC id, so it stays
 * 0, and the callback's result is not used.
 */
package com.netease.newsfeedshybrid.feeds.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.newsfeedshybrid.feeds.callback.JsCallback;
import com.netease.newsfeedshybrid.feeds.util.JsCallMessage;
import com.netease.newsfeedshybrid.feeds.util.ServerEnv;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebViewClient extends WebViewClient {

    private static final String HOST_1  = ServerEnv.HOST;
    private static final String HOST_2  = "news-qa.example";
    private static final String HOST_3  = "testnews.example";

    private JsCallback mJsCallBack;
    private Context mContext;

    public CustomWebViewClient(Context context) {
        mContext = context;
    }

    public void setJsCallback(JsCallback callback){
        this.mJsCallBack = callback;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = null;

        // Any request whose URL contains this marker, on any host or path, is answered with
        // assets/jsbridge.js, and the opened stream becomes the response body.
        if(url.contains("local_jsbridge"))
        {
            InputStream is = null;
            try {
                is = mContext.getAssets().open("jsbridge.js");
                webResourceResponse = new WebResourceResponse("text/javascript","UTF-8",is);

            } catch (IOException e) {
                // If the asset cannot be opened, null is returned and the WebView loads the URL
                // itself.
                e.printStackTrace();
            }
        }else {
            webResourceResponse = super.shouldInterceptRequest(view,url);
        }

        return webResourceResponse;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true on every path means the WebView never follows a link itself; with no
        // callback set, a click does nothing.
        if(mJsCallBack != null) {
            if(isYLHost(url)){
                //自有域名url
                mJsCallBack.execute(constructOpenLinkMessage(url));
            }else {
                //广告url
                mJsCallBack.execute(constructOpenADMessage(url));
            }
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(mJsCallBack != null) {
            // Each reported error sends a load_error message whose params are null.
            mJsCallBack.execute(constructErrorMessage());
        }
    }

    private JsCallMessage constructErrorMessage(){
        JsCallMessage msg = new JsCallMessage();
        msg.methodName = "load_error";
        return msg;
    }

    //构造打开链接的消息
    private JsCallMessage constructOpenLinkMessage(String url){
        JsCallMessage msg = new JsCallMessage();
        msg.methodName = "openLinkByParam";
        JSONObject object = new JSONObject();
        JSONObject search = new JSONObject();
        try {
            search.put("url", url);
            object.put("search",search);
        } catch (JSONException ignored) {
        }
        msg.params = object.toString();
        return msg;
    }

    //构造打开广告的消息
    private JsCallMessage constructOpenADMessage(String url){
        JsCallMessage msg = new JsCallMessage();
        msg.methodName = "openAD";
        JSONObject object = new JSONObject();
        try {
            // Ad params are flat: {"url":"..."}.
            object.put("url", url);
        } catch (JSONException ignored) {
        }
        msg.params = object.toString();
        return msg;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load; no path proceeds.
        handler.cancel();
    }

    private boolean isYLHost(String mUrl) {

        try {
            // Malformed URLs and hosts outside the three known ones return false, so they are sent
            // as ads.
            URL url = new URL(mUrl);
            String host = url.getHost();
            if (host != null &&
                    (host.equals(HOST_1) || host.equals(HOST_2) || host.equals(HOST_3)))
                return true;
        } catch (MalformedURLException e) {
        }
        return false;
    }
}
