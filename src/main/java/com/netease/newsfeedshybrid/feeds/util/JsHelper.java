/*
 * Sends JSON-RPC messages from native code into the page's window.jsonRPC object by loading
 * javascript: URLs. Outgoing calls get increasing ids, and their native callbacks stay in a map
 * until getOnlyOnce takes them out. Replies to page requests are built in onCallback and delivered
 * through the plain callJS overload.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.webkit.WebView;

import com.netease.newsfeedshybrid.feeds.base.BaseRequest;
import com.netease.newsfeedshybrid.feeds.callback.NativeCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsHelper {

    private static final String INIT_JS_NAME = "jsbridge.js";
    /**
     * Next id to hand out; the first call gets 0, then 1, 2 and so on.
     */
    private int mCurrentId = 0;

    private Map<Integer, NativeCallBack> mQueue =
            new HashMap<>();

    public JsHelper() {
    }


    public void callJS(WebView webView, BaseRequest request, NativeCallBack callBack) {
        // The callback is stored even when webView is null, so an id is used up and its entry
        // stays until getOnlyOnce removes it.
        int id = mCurrentId++;
        mQueue.put(id, callBack);
        if (webView != null) {
            // Action and params are inserted as quoted, escaped string literals.
            webView.loadUrl("javascript:window.jsonRPC.invoke("
                    + JSONObject.quote(String.valueOf(request.getAction())) + ","
                    + id + ","
                    + JSONObject.quote(String.valueOf(request.getParas())) + ");");
        }
    }

    public void callJS(WebView webView, String action)
    {
        if (webView != null) {
            webView.loadUrl("javascript:"+action);
        }
    }

    /**
     * Returns the callback for an id and removes it, so a second call with the same id gets null.
     */
    public NativeCallBack getOnlyOnce(int id) {
        NativeCallBack nativeCallBack = mQueue.get(id);
        mQueue.remove(id);
        return nativeCallBack;
    }

    public void onCallback(WebView view, JSONObject result, int id) {
        // Id -1 is what CustomWebChromeClient assigns to a request without a JSON-RPC 2.0 id; such
        // requests get no reply.
        if (result == null || id == -1) {
            return;
        }
        JSONObject replayResult = new JSONObject();
        try {
            replayResult.put("jsonrpc", "2.0");
            replayResult.put("id", id);
            // The result is attached only when it carries a "code"; the reply is sent either way.
            if (result != null && result.has("code")) {
                replayResult.put("result", result);
            }

            // For id 3 this sends an object with jsonrpc "2.0", id 3 and, when present, the result
            // to window.jsonRPC.onMessage.
            callJS(view, "window.jsonRPC.onMessage(" + replayResult.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
