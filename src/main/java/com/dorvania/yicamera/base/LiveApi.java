/*
 * Runs the live show calls against two services and turns each answer into a typed callback. Calls
 * to the app's server start from params(), add their own fields, and go through get or post, which
 * sign the fields with signed() and read the answer with handler. The Weibo calls go through a new
 * WeiboLiveClient each time and are read by weiboHandler instead. A new live uses the calls in a
 * chain: getUploadUrl fills coverUrl, startLiveStreamFromWeibo fills liveId and liveUrl, and
 * getLiveStreamInfoFromWeibo fills rtmpPushUrl. postLiveStreamInfo then sends each of those fields
 * to the server, and readShow builds the show from the server's answer.
 */
package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.LivePGCCommentInfo;
import com.dorvania.yicamera.bean.LivePGCObserverInfo;
import com.dorvania.yicamera.bean.LivePGCReplayInfo;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.WeiboLiveClient;
import com.dorvania.yicamera.http.params.CacheItem;
import com.dorvania.yicamera.http.params.LiveUpdateParam;
import com.dorvania.yicamera.http.params.VideoParam;
import com.loopj.android.http.RequestParams;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live broadcast ("PGC") calls. The app's server keeps the shows: the channels, the square's
 * lists, one show with its comments, audience, likes and notice, its replay, and the live a camera
 * starts; its calls are signed with the user's token as the app's other calls are. The Weibo live
 * service (WeiboLiveClient) keeps each show's live on Weibo. Each answer goes to the callback on
 * the thread that called: whether it succeeded, the server's code, and what was read.
 */
public class LiveApi extends AccountApi {
    private static final String TAG = "LiveApi";
    /**
     * The server's success value in the answer's "code" field. handler passes an answer to its
     * Reader only when the field equals this value, so no reader ever sees a failed answer.
     */
    static final int OK = 20000;

    /**
     * On every failure, success is false and result is null. The code is then the server's "code"
     * field, Weibo's error_code, or the code the response handler was given.
     */
    public interface Callback<T> {
        void onResult(boolean success, int code, T result);
    }

    /** Reads a successful answer into what the callback takes. */
    interface Reader<T> {
        /**
         * For server calls, handler also catches a NullPointerException from a missing "data"
         * object and reports a failure. That is why these readers call optJSONObject("data") and
         * use it without a null check.
         */
        T read(JSONObject response) throws JSONException;
    }

    /**
     * Maps each channel code to its name, in the server's order. With no "data" array the map is
     * empty. A repeated code takes the later name but keeps its first place, which is how
     * LinkedHashMap handles a second put.
     */
    public static void getLiveChannels(Callback<LinkedHashMap<String, String>> callback) {
        get("/v4/pgc/channels", params(), new Reader<LinkedHashMap<String, String>>() {
            @Override
            public LinkedHashMap<String, String> read(JSONObject response) {
                LinkedHashMap<String, String> channels = new LinkedHashMap<>();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    // An entry that is not an object makes optJSONObject return null. The
                    // NullPointerException that follows reaches handler, which reports the whole
                    // call as failed.
                    channels.put(data.optJSONObject(i).optString("code"), data.optJSONObject(i).optString("name"));
                }
                return channels;
            }
        }, callback);
    }

    /** The address a preview address plays at now. */
    public static void getPlayUrl(String previewUrl, Callback<String> callback) {
        LinkedHashMap<String, String> params = params();
        params.put("url", previewUrl);
        get("/v4/pgc/playurl", params, new Reader<String>() {
            @Override
            public String read(JSONObject response) {
                // With no "data" object, handler turns the NullPointerException into a failure. A
                // "data" object without "url" gives an empty string, and that is reported as
                // success.
                return response.optJSONObject("data").optString("url");
            }
        }, callback);
    }

    /**
     * A show with a page of its comments: those after newerThan, else those before olderThan, else
     * the latest, newest first.
     */
    public static void getShowInfo(String showId, int pageSize, long newerThan, long olderThan, int pageIndex,
                                   Callback<LivePGCVideoInfo> callback) {
        // Every number goes out as decimal text: pageSize 20 becomes "20" and newerThan 0 becomes
        // "0". signed then keeps only the fields that have a value.
        LinkedHashMap<String, String> params = params();
        params.put("showid", showId);
        params.put("size", String.valueOf(pageSize));
        params.put("newer", String.valueOf(newerThan));
        params.put("older", String.valueOf(olderThan));
        params.put("page", String.valueOf(pageIndex));
        get("/v4/pgc/show", params, new Reader<LivePGCVideoInfo>() {
            @Override
            public LivePGCVideoInfo read(JSONObject response) {
                // If "data" is missing, readShow throws a NullPointerException, and handler
                // reports a failure.
                return readShow(response.optJSONObject("data"));
            }
        }, callback);
    }

    /** Likes a show: [1 if the like counted, the show's likes]. */
    public static void postFavor(String showId, Callback<List<Integer>> callback) {
        LinkedHashMap<String, String> params = params();
        params.put("showid", showId);
        post("/v4/pgc/favor", params, new Reader<List<Integer>>() {
            @Override
            public List<Integer> read(JSONObject response) {
                // The order of the list is fixed: index 0 is "favored" and index 1 is
                // "favorCount". A missing field reads as 0, so {"favored":1,"favorCount":37} gives
                // [1, 37].
                List<Integer> result = new ArrayList<>();
                result.add(response.optJSONObject("data").optInt("favored"));
                result.add(response.optJSONObject("data").optInt("favorCount"));
                return result;
            }
        }, callback);
    }

    public static void postComment(int showId, String nickname, String content, Callback<Integer> callback) {
        LinkedHashMap<String, String> params = params();
        params.put("showid", String.valueOf(showId));
        params.put("nickname", nickname);
        params.put("content", content);
        post("/v4/pgc/comment", params, new Reader<Integer>() {
            @Override
            public Integer read(JSONObject response) {
                // The reader runs only after handler has matched OK, so this always answers 20000.
                return response.optInt("code");
            }
        }, callback);
    }

    /** The viewer has left the show. */
    public static void postLeave(String showId, Callback<Boolean> callback) {
        LinkedHashMap<String, String> params = params();
        params.put("showid", showId);
        post("/v4/pgc/leave", params, new Reader<Boolean>() {
            @Override
            public Boolean read(JSONObject response) {
                // Only whether the call succeeded matters here. When success is true, the result
                // is always true.
                return true;
            }
        }, callback);
    }

    /** The author changes the show's notice. */
    public static void editNotice(int showId, String notice, Callback<String> callback) {
        LinkedHashMap<String, String> params = params();
        params.put("showid", String.valueOf(showId));
        params.put("notice", notice);
        post("/v4/pgc/notice", params, new Reader<String>() {
            @Override
            public String read(JSONObject response) {
                // Answers the notice the caller sent, not anything read from the answer. The
                // caller gets it back only once the server has accepted the change.
                return notice;
            }
        }, callback);
    }

    public static void getReplayInfo(int showId, Callback<LivePGCReplayInfo> callback) {
        LinkedHashMap<String, String> params = params();
        params.put("showid", String.valueOf(showId));
        get("/v4/pgc/replay", params, new Reader<LivePGCReplayInfo>() {
            @Override
            public LivePGCReplayInfo read(JSONObject response) {
                // A missing "data" object ends in a failure through handler. Missing fields read
                // as an empty string or 0.
                JSONObject data = response.optJSONObject("data");
                LivePGCReplayInfo info = new LivePGCReplayInfo();
                info.setReplayId(data.optString("replayId"));
                info.setReplayName(data.optString("replayName"));
                info.setLength(data.optInt("length"));
                info.setViewCount(data.optInt("viewCount"));
                info.setPeakViewCount(data.optInt("peakViewCount"));
                return info;
            }
        }, callback);
    }

    /** Where the cover of a new live goes (coverUrl, a PUT of the picture) and where it is then read (coverDownloadUrl). */
    public static void getUploadUrl(Callback<LivePGCVideoInfo> callback) {
        get("/v4/pgc/upload_url", params(), new Reader<LivePGCVideoInfo>() {
            @Override
            public LivePGCVideoInfo read(JSONObject response) {
                // Fills only the two cover addresses; the rest of the info keeps its defaults.
                // postLiveStreamInfo later sends coverUrl, which holds the upload address, as
                // "cover".
                LivePGCVideoInfo info = new LivePGCVideoInfo();
                info.coverUrl = response.optJSONObject("data").optString("uploadUrl");
                info.coverDownloadUrl = response.optJSONObject("data").optString("downloadUrl");
                return info;
            }
        }, callback);
    }

    /** A camera's live has started on Weibo: the server makes it a show, and answers it. */
    public static void postLiveStreamInfo(LivePGCVideoInfo info, Callback<LivePGCVideoInfo> callback) {
        // Each field is taken from the info as it stands. A field that an earlier call in the
        // chain did not fill is left to signed, which keeps only fields with a value.
        LinkedHashMap<String, String> params = params();
        params.put("uid", info.deviceUid);
        params.put("title", info.name);
        params.put("channel", info.channel);
        params.put("state", info.state);
        params.put("makeReplay", info.makeReplay);
        params.put("cover", info.coverUrl);
        params.put("liveid", info.liveId);
        params.put("liveurl", info.liveUrl);
        params.put("pushurl", info.rtmpPushUrl);
        post("/v4/pgc/live", params, new Reader<LivePGCVideoInfo>() {
            @Override
            public LivePGCVideoInfo read(JSONObject response) {
                return readShow(response.optJSONObject("data"));
            }
        }, callback);
    }

    /** Creates the live on Weibo: its id there and its address. */
    public static void startLiveStreamFromWeibo(VideoParam request, Callback<LivePGCVideoInfo> callback) {
        // The answer goes through weiboHandler, not handler, so the OK check on "code" does not
        // apply to it.
        new WeiboLiveClient().createLive(request, weiboHandler(new Reader<LivePGCVideoInfo>() {
            @Override
            public LivePGCVideoInfo read(JSONObject response) {
                LivePGCVideoInfo info = new LivePGCVideoInfo();
                // Weibo's "id" becomes liveId and its "url" becomes liveUrl. Absent keys give
                // empty strings.
                info.liveId = response.optString("id");
                info.liveUrl = response.optString("url");
                return info;
            }
        }, callback));
    }

    /** A Weibo live's details: its id and the address its stream is pushed to. */
    public static void getLiveStreamInfoFromWeibo(CacheItem request, Callback<LivePGCVideoInfo> callback) {
        new WeiboLiveClient().showLive(request, weiboHandler(new Reader<LivePGCVideoInfo>() {
            @Override
            public LivePGCVideoInfo read(JSONObject response) {
                LivePGCVideoInfo info = new LivePGCVideoInfo();
                info.liveId = response.optString("id");
                // Weibo's "rtmp_url" is the address the camera's stream is pushed to.
                // postLiveStreamInfo sends it as "pushurl".
                info.rtmpPushUrl = response.optString("rtmp_url");
                return info;
            }
        }, callback));
    }

    /** Changes (or with stop "1" ends) a Weibo live; answers its id. */
    public static void updateWeiboLive(LiveUpdateParam request, Callback<String> callback) {
        new WeiboLiveClient().updateLive(request, weiboHandler(new Reader<String>() {
            @Override
            public String read(JSONObject response) {
                // An answer without "id" gives an empty string, which is still reported as
                // success.
                return response.optString("id");
            }
        }, callback));
    }

    /** A show as the server gives it, with its comments and audience. */
    static LivePGCVideoInfo readShow(JSONObject data) {
        // fromJson reads the show's own fields from the whole object. The two arrays are then read
        // by hand into commentList and observerList, so a new info must already have both lists.
        // Comments keep the server's order.
        LivePGCVideoInfo info = LivePGCVideoInfo.fromJson(data.toString());
        JSONArray comments = data.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            // An entry that is not an object gives a null c and a NullPointerException, which
            // handler reports as a failure. Missing keys read as empty strings, and a missing time
            // reads as 0.
            JSONObject c = comments.optJSONObject(i);
            LivePGCCommentInfo comment = new LivePGCCommentInfo();
            comment.authorId = c.optString("authorId");
            comment.nickname = c.optString("nickname");
            comment.avatarUrl = c.optString("avatarUrl");
            comment.content = c.optString("content");
            comment.time = c.optLong("time");
            info.commentList.add(comment);
        }
        JSONArray observers = data.optJSONArray("observers");
        for (int i = 0; observers != null && i < observers.length(); i++) {
            LivePGCObserverInfo observer = new LivePGCObserverInfo();
            observer.nickname = observers.optJSONObject(i).optString("nickname");
            observer.avatarUrl = observers.optJSONObject(i).optString("avatarUrl");
            info.observerList.add(observer);
        }
        return info;
    }

    /** The fields every call of the user's starts with. */
    static LinkedHashMap<String, String> params() {
        // Builds a new map on every call, so fields one call adds never carry over into another.
        // seq and userid come first because LinkedHashMap keeps the order in which fields were
        // put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        return params;
    }

    static <T> void get(String path, LinkedHashMap<String, String> params, Reader<T> reader, Callback<T> callback) {
        // The host is read from AppUrls at each call and the path is appended to it. The same path
        // also labels handler's log lines.
        client.get(AppUrls.getHost() + path, signed(params), handler(path, reader, callback));
    }

    static <T> void post(String path, LinkedHashMap<String, String> params, Reader<T> reader, Callback<T> callback) {
        // Works like get but sends the signed fields as a POST. Answers are read by the same kind
        // of handler.
        client.post(AppUrls.getHost() + path, signed(params), handler(path, reader, callback));
    }

    /** The fields that have a value, and their hmac with the user's token. */
    private static RequestParams signed(LinkedHashMap<String, String> params) {
        User user = UserManager.getInstance().getUser();
        // A LiveApi made only to reach the instance methods removeEmptyValues and signParams,
        // which it gets from AccountApi.
        LiveApi api = new LiveApi();
        LinkedHashMap<String, String> sent = api.removeEmptyValues(params);
        RequestParams requestParams = new RequestParams(sent);
        // The hmac is computed over sent, after the empty fields are removed, so it covers exactly
        // the fields that go out. Its key is the user's token and token secret joined by "&".
        requestParams.add("hmac", api.signParams(sent, user.getUserToken() + "&" + user.getUserTokenSecret()));
        return requestParams;
    }

    /** The server's answer: code 20000 is success, read by the reader. */
    private static <T> JsonResponseHandler handler(final String path, final Reader<T> reader, final Callback<T> callback) {
        return new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, path + " failed: " + code + " " + response);
                // This path always reports a failure with a null result. The code is the one this
                // method was given.
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // A missing "code" reads as -1, so such an answer fails with code -1.
                // {"code":40110} gives (false, 40110, null).
                int resultCode = response.optInt("code", -1);
                if (resultCode != OK) {
                    callback.onResult(false, resultCode, null);
                    return;
                }
                T result;
                try {
                    result = reader.read(response);
                } catch (JSONException | NullPointerException e) {
                    AntsLog.d(TAG, path + " unreadable: " + response);
                    callback.onResult(false, resultCode, null);
                    return;
                }
                // Each path through this method calls the callback exactly once.
                callback.onResult(true, resultCode, result);
            }
        };
    }

    /** Weibo answers the object asked for, or an error_code. */
    private static <T> JsonResponseHandler weiboHandler(final Reader<T> reader, final Callback<T> callback) {
        return new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "weibo failed: " + code + " " + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // The presence of "error_code" alone decides the failure. Its value is read with
                // optInt, which gives 0 when it is not a number.
                if (response.has("error_code")) {
                    callback.onResult(false, response.optInt("error_code"), null);
                    return;
                }
                try {
                    // On success the code passed on is the one this method was given, not a field
                    // of Weibo's answer.
                    callback.onResult(true, code, reader.read(response));
                } catch (JSONException e) {
                    // Only JSONException is caught here; the Weibo readers above use optString on
                    // the top-level object.
                    callback.onResult(false, code, null);
                }
            }
        };
    }
}
