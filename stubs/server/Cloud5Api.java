// Stands for the cloud part of the camera app's API server that the cloud player's delete
// reaches, which can't be had: kept in memory for the run, over CloudApi's clip index.
package server;

import java.util.List;
import java.util.Map;

import server.ApiServer.Account;
import server.ApiServer.Json;

/**
 * The cloud player's delete: the camera's clips that overlap a stretch (start_time..end_time, s)
 * are dropped from CloudApi's clip index, so the day's dates and playlist are built without them.
 */
public class Cloud5Api {

    private final ApiServer server;

    Cloud5Api(ApiServer server) {
        this.server = server;
    }

    /** The part's own calls, or null for another path. */
    Json answer(String method, String path, Map<String, String> p) {
        if (!path.equals("/cloud/v8/video/delete")) {
            return null;
        }
        Account a = server.accountsByName.get(p.get("userid"));
        if (a == null) {
            a = server.accountsById.get(p.get("userid"));
        }
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        String uid = p.get("uid");
        long from;
        long to;
        try {
            from = Long.parseLong(String.valueOf(p.get("start_time"))) * 1000;
            to = Long.parseLong(String.valueOf(p.get("end_time"))) * 1000;
        } catch (NumberFormatException e) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if (!ApiServer.ownsDevice(a, uid) || server.cloudApi.planOf(a, uid) == null || to <= from) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        List<long[]> clips = server.cloudApi.clips.get(uid);
        if (clips != null) {
            clips.removeIf(clip -> clip[1] > from && clip[0] < to);
        }
        return ApiServer.result(ApiServer.OK);
    }

    /** A test's look: whether the camera still has a clip starting at start (ms). */
    public boolean hasClip(String uid, long start) {
        synchronized (server) {
            for (long[] clip : server.cloudApi.clips.getOrDefault(uid, new java.util.ArrayList<>())) {
                if (clip[0] == start) {
                    return true;
                }
            }
            return false;
        }
    }
}
