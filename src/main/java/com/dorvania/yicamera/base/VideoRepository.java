package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.LivePGCVideoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live shows the square and the living list show, a page at a time, from the app's server
 * (LiveApi's calls).
 */
public class VideoRepository {

    /** success, how many shows the pages so far hold, and this page's shows. */
    public interface LoadCallback<T> {
        void onResult(boolean success, int allLoadedCount, T data);
    }

    /** The shows the operator puts on the square's banner. */
    public static void loadOperationVideos(LoadCallback<List<LivePGCVideoInfo>> callback) {
        load("/v4/pgc/operation", LiveApi.params(), 0, callback);
    }

    /**
     * A page (from 0) of shows, newest first: type 1 all of them, type 0 those live now; of one
     * channel and one author when they are given.
     */
    public static void loadLiveVideos(String channel, String authorId, int page, int size, int type,
                                      LoadCallback<List<LivePGCVideoInfo>> callback) {
        LinkedHashMap<String, String> params = LiveApi.params();
        params.put("channel", channel);
        params.put("authorid", authorId);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("type", String.valueOf(type));
        load("/v4/pgc/shows", params, page * size, callback);
    }

    private static void load(String path, LinkedHashMap<String, String> params, final int loadedBefore,
                             final LoadCallback<List<LivePGCVideoInfo>> callback) {
        LiveApi.get(path, params, new LiveApi.Reader<List<LivePGCVideoInfo>>() {
            @Override
            public List<LivePGCVideoInfo> read(JSONObject response) {
                List<LivePGCVideoInfo> shows = new ArrayList<>();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    shows.add(LiveApi.readShow(data.optJSONObject(i)));
                }
                return shows;
            }
        }, new LiveApi.Callback<List<LivePGCVideoInfo>>() {
            @Override
            public void onResult(boolean success, int code, List<LivePGCVideoInfo> shows) {
                callback.onResult(success, success ? loadedBefore + shows.size() : loadedBefore, shows);
            }
        });
    }
}
