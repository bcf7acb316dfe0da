/*
 * Sends live-broadcast requests to create, message, show, update, delete and chat-sync a
 * broadcast. Each goes as a PUT through the inherited client to the host from AppUrls. Unlike the
 * account clients, no hmac is computed: each method copies fields from its argument into an
 * insertion-ordered map and sends them as they are. Methods with required fields check them with
 * TextUtils.isEmpty, log under TAG and return without sending, so the handler is never called in
 * that case.
 */
package com.dorvania.yicamera.http;

import android.text.TextUtils;

import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.params.CacheItem;
import com.dorvania.yicamera.http.params.LiveUpdateParam;
import com.dorvania.yicamera.http.params.MediaItem;
import com.dorvania.yicamera.http.params.VideoParam;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.log.AntsLog;

import java.util.LinkedHashMap;

public class WeiboLiveClient extends AccountApi {

    /**
     * Tag for the debug logs written when a request is dropped for missing fields.
     */
    public static final String TAG = "HttpClientWB";

    /**
     * 创建一个直播。
     */
    public void createLive(VideoParam videoParam, AsyncHttpResponseHandler handler) {
        // getStreamId goes to access_token and getDescription to title, and the width and height
        // are sent as decimal text. TextUtils.isEmpty treats both null and "" as empty, so each
        // optional field below is left out of the request unless it has text.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", videoParam.getStreamId());     //授权码
        params.put("title", videoParam.getDescription());           //视频名称
        params.put("width", videoParam.getWidth() + "");
        params.put("height", videoParam.getHeight() + "");
        if (!TextUtils.isEmpty(videoParam.getToken())) {
            params.put("summary", videoParam.getToken());
        }
        if (!TextUtils.isEmpty(videoParam.getSign())) {
            params.put("published", videoParam.getSign());
        }
        if (!TextUtils.isEmpty(videoParam.getSessionId())) {
            params.put("image", videoParam.getSessionId());
        }
        if (!TextUtils.isEmpty(videoParam.getExtra())) {
            params.put("replay", videoParam.getExtra());
        }
        RequestParams requestParams = new RequestParams(params);
        client.put(AppUrls.getHost() + "/2/proxy/live/create", requestParams, handler);
        buildUrl(AppUrls.getHost() + "/2/proxy/live/create", requestParams);
    }

    /**
     * 发送直播消息。
     */
    public void sendLiveMessage(MediaItem mediaItem, AsyncHttpResponseHandler handler) {

        // Returns early when id, name or url is empty. Otherwise id goes to access_token, name to
        // id, the type as decimal text to type, and url to content.
        if (TextUtils.isEmpty(mediaItem.getId()) || TextUtils.isEmpty(mediaItem.getName()) || TextUtils.isEmpty(mediaItem.getType() + "") || TextUtils.isEmpty(mediaItem.getUrl())) {
            AntsLog.d(TAG, "liveRmsgRequestParam information is null");
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", mediaItem.getId());
        params.put("id", mediaItem.getName());
        params.put("type", mediaItem.getType() + "");
        params.put("content", mediaItem.getUrl());
        RequestParams requestParams = new RequestParams(params);
        client.put(AppUrls.getHost() + "/2/proxy/live/chatroom/r_msg", requestParams, handler);
        buildUrl(AppUrls.getHost() + "/2/proxy/live/chatroom/r_msg", requestParams);

    }

    /**
     * 获取直播的信息。
     */
    public void showLive(CacheItem cacheItem, AsyncHttpResponseHandler
            handler) {
        // Both key and value are required, sent as access_token and id. The size goes as text
        // under detail.
        if (TextUtils.isEmpty(cacheItem.getKey()) || TextUtils.isEmpty(cacheItem.getValue())) {
            AntsLog.d(TAG, "access_token or id is null");
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", cacheItem.getKey());
        params.put("id", cacheItem.getValue());
        if (!TextUtils.isEmpty("" + cacheItem.getSize())) {
            params.put("detail", "" + cacheItem.getSize());
        }
        RequestParams requestParams = new RequestParams(params);
        client.put(AppUrls.getHost() + "/2/proxy/live/show", requestParams, handler);
        buildUrl(AppUrls.getHost() + "/2/proxy/live/show", requestParams);
    }

    /**
     * 更新一个直播。
     */
    public void updateLive(LiveUpdateParam liveUpdateParam, AsyncHttpResponseHandler handler) {
        // access_token and id are put without any check. The other fields are sent only when
        // non-empty, with url under summary, name under published, type under image and remark
        // under replay_url.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", liveUpdateParam.getAccessToken());
        params.put("id", liveUpdateParam.getId());
        if (!TextUtils.isEmpty(liveUpdateParam.getTitle())) {
            params.put("title", liveUpdateParam.getTitle());
        }
        if (!TextUtils.isEmpty(liveUpdateParam.getUrl())) {
            params.put("summary", liveUpdateParam.getUrl());
        }
        if (!TextUtils.isEmpty(liveUpdateParam.getName())) {
            params.put("published", liveUpdateParam.getName());
        }
        if (!TextUtils.isEmpty(liveUpdateParam.getType())) {
            params.put("image", liveUpdateParam.getType());
        }
        if (!TextUtils.isEmpty(liveUpdateParam.getStop())) {
            params.put("stop", liveUpdateParam.getStop());
        }
        if (!TextUtils.isEmpty(liveUpdateParam.getRemark())) {
            params.put("replay_url", liveUpdateParam.getRemark());
        }
        RequestParams requestParams = new RequestParams(params);
        client.put(AppUrls.getHost() + "/2/proxy/live/update", requestParams, handler);
        buildUrl(AppUrls.getHost() + "/2/proxy/live/update", requestParams);
    }

    /**
     * 删除一个直播。
     */
    public void deleteLive(String token, String stream, AsyncHttpResponseHandler handler) {

        // The token parameter shadows the inherited field and is the value sent as access_token;
        // if it or stream is empty, nothing is sent.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(stream)) {
            AntsLog.d(TAG, "access_token or id is null");
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", token);
        params.put("id", stream);
        RequestParams requestParams = new RequestParams(params);
        client.put(AppUrls.getHost() + "/2/proxy/live/delete", requestParams, handler);
        buildUrl(AppUrls.getHost() + "/2/proxy/live/delete", requestParams);
    }

    /**
     * 同步直播间聊天记录。
     */
    public void syncLiveChatroom(String accessToken, String id, AsyncHttpResponseHandler handler) {
        // Both accessToken and id must be non-empty, or the request is skipped after a debug log.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(id)) {
            AntsLog.d(TAG, "access_token or id is null");
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", accessToken);
        params.put("id", id);
        RequestParams requestParams = new RequestParams(params);
        client.put(AppUrls.getHost() + "/2/proxy/live/chatroom/r_sync", requestParams, handler);
        buildUrl(AppUrls.getHost() + "/2/proxy/live/chatroom/r_sync", requestParams);
    }

}
