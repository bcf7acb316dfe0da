/*
 * Receives the data object sent back for a pending nativeCallback request.
 */
package com.netease.newsfeedshybrid.feeds.callback;

import org.json.JSONObject;

public interface NativeCallBack {
    /**
     * 开发者端数据回调
     */
    void handleJsResult(JSONObject jsonObject);
}
