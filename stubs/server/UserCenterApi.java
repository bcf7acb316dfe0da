// The server replacement's user center: the user's security scores, the awards the user won in the
// operator's activities, the app version and the camera's brushing package the operator publishes
// (part of ApiServer).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Json;

/**
 * The user center on the server replacement. Calls are signed over their fields in the order the
 * app sends them, with the user's token.
 */
public final class UserCenterApi {
    private final ApiServer server;
    /** Each account's daily security scores, by user id, newest first. */
    private final Map<String, List<Json>> scores = new HashMap<>();
    /** The awards each account won, by user id, in the order they were given. */
    private final Map<String, List<Json>> awards = new HashMap<>();
    /** The newest app version the operator published (the app config's "androidUpgrate"), or null. */
    private Json publishedApp;
    /** The brushing (restore) package the operator published for the cameras, a zip file, or null. */
    private byte[] brushPackage;

    UserCenterApi(ApiServer server) {
        this.server = server;
    }

    Json answer(String method, String path, Map<String, String> p) {
        boolean awardList = path.equals("/v5/activity/awards/result") && method.equals("GET");
        if (!path.equals("/v5/users/score") && !awardList) {
            return null;
        }
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        if (!signed(a, p, "seq", "userid")) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        if (awardList) {
            return ApiServer.result(ApiServer.OK).put("data", new ArrayList<Object>(awards.getOrDefault(a.userId, new ArrayList<>())));
        }
        return ApiServer.result(ApiServer.OK).put("data", new Json()
                .put("scorelist", new ArrayList<Object>(scores.getOrDefault(a.userId, new ArrayList<>()))));
    }

    /** The hmac of the fields sent, in the call's order, with the user's token. */
    static boolean signed(ApiServer.Account a, Map<String, String> p, String... order) {
        if (a.token == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (String field : order) {
            if (p.containsKey(field)) {
                text.append(text.length() > 0 ? "&" : "").append(field).append('=').append(p.get(field));
            }
        }
        return ApiServer.hmacSha1(text.toString(), a.token + "&" + a.tokenSecret).equals(p.get("hmac"));
    }

    /** The app config's data: the published app version, when there is one. */
    Json appConfigData() {
        Json data = new Json();
        if (publishedApp != null) {
            data.put("androidUpgrate", publishedApp);
        }
        return data;
    }

    /**
     * The score the account's cameras and use earned on a day (yyyyMMdd): the overall score and
     * its five parts. The newest day comes first in the list.
     */
    public synchronized void addScore(String account, String date, double general, int security, int active,
                                      int consume, int interaction, int intelligent) {
        ApiServer.Account a = server.accountsByName.get(account);
        List<Json> list = scores.computeIfAbsent(a.userId, k -> new ArrayList<>());
        list.add(new Json().put("date", date).put("general", general).put("security", security).put("active", active)
                .put("consume", consume).put("interaction", interaction).put("intelligent", intelligent));
        list.sort((x, y) -> String.valueOf(y.get("date")).compareTo(String.valueOf(x.get("date"))));
    }

    /** The operator publishes an app version: the newest version code, the oldest still allowed, and its notes. */
    public synchronized void publishApp(int latestVersionCode, int forceVersionCode, String notes) {
        publishedApp = new Json().put("androidLatestVersionCode", latestVersionCode)
                .put("androidForceVersionCode", forceVersionCode).put("androidLatestVersionMsg", notes);
    }

    /**
     * The operator gives the account an award: a gift (type 1) to be delivered, or a cloud award
     * (type 2) that is a service code (subtype 2, the code in referId) or a coupon (subtype 4); it
     * was given at createTime and runs out at expireTime (seconds).
     */
    public synchronized void addAward(String account, String name, int type, int subType, String referId,
                                      long createTime, long expireTime) {
        ApiServer.Account a = server.accountsByName.get(account);
        List<Json> list = awards.computeIfAbsent(a.userId, k -> new ArrayList<>());
        list.add(new Json().put("id", String.valueOf(list.size() + 1)).put("awardName", name).put("awardType", type)
                .put("awardSubType", subType).put("awardReferId", referId).put("userId", a.userId)
                .put("createTime", createTime).put("expireTime", expireTime));
    }

    /**
     * The firmware upgrade call of the brushing screen (version "old", for a camera that has no id):
     * the published brushing package's folder (the app adds the file's name, restore.zip) and its
     * md5 (as the release note); null for any other upgrade call.
     */
    synchronized Json brushPackageInfo(Map<String, String> p) {
        if (!"old".equals(p.get("version")) || brushPackage == null) {
            return null;
        }
        return ApiServer.result(ApiServer.OK).put("downloadPath", server.baseUrl() + "/brush/")
                .put("releaseNote", md5(brushPackage));
    }

    /** The published brushing package at its address, or null. */
    synchronized byte[] brushFile(String path) {
        return path.equals("/brush/restore.zip") ? brushPackage : null;
    }

    /** The operator publishes the cameras' brushing package (a zip of firmware images). */
    public synchronized void publishBrushPackage(byte[] zip) {
        brushPackage = zip;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
