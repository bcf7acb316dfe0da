/*
 * Fetches the launch configuration and per-position default ad configuration from the ad API
 * through HttpClient2, saves the results in AdPrefs and then refreshes PositionCache. Each request
 * first checks the stored auth expiry: when it has passed, signed params go to the auth endpoint,
 * the returned token is saved, and the real request is made synchronously inside that async
 * callback; otherwise the request is posted directly with the stored bearer header. On the direct
 * path four listed response codes clear the token and restart the method, which then takes the
 * auth path. Results reach the caller through RequestCallback, with negative local codes marking
 * empty responses, JSON errors and thrown exceptions.
 */
package com.ad.loader;

import com.ad.adManager.AdConfig;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdPrefs;
import com.ad.util.HttpClient2;
import com.ad.util.StringUtils2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    public interface RequestCallback {
        void onSuccess(String data);
        /**
         * code is the server's code or a negative local value; httpCode is the response's
         * "httpCode" field, or 0 when absent or for local errors.
         */
        void onError(String msg, int code, int httpCode);
    }

    public static void requestLaunch(final AdConfig config, final RequestCallback callback, final String supplier) {
        if (isAuthExpired()) { // 未登录
            try {
                HttpClient2.postJsonAsync(getAuthUrl(), buildLaunchParams(config, supplier), "", new HttpClient2.HttpCallback() {
                    @Override
                    public void onResponse(String data) {
                        // An empty auth response reports -203 without touching the stored token.
                        if (StringUtils2.isEmpty(data)) {
                            callback.onError("", -203, 0);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.getInt("code");
                            int httpCode = json.has("httpCode") ? json.optInt("httpCode") : 0;
                            if (code == 0) {
                                String auth = json.getJSONObject("data").getString("token");
                                persistAuthToken(auth);
                                // The launch request runs synchronously on the callback's thread,
                                // reusing the freshly saved token through getAuthHeader.
                                data = HttpClient2.postJson(getLaunchRequestUrl(), buildRequestParams(config, supplier), getAuthHeader());
                                JSONObject json1 = new JSONObject(data);
                                code = json1.getInt("code");
                                if (code == 0) {
                                    JSONObject launchData = json1.getJSONObject("data");
                                    JSONObject launch = new JSONObject(launchData.getString("launch"));
                                    // The launch config and expiry are saved and the cache
                                    // reloaded before platform_infos is read, so a missing
                                    // platform_infos key still leaves the new config in place
                                    // while the caller gets -201.
                                    persistLaunchConfig(launch.toString(), launch.getLong("sdk_pull_interval"), config);
                                    persistAppInfos(launch.getString("platform_infos"));
                                    callback.onSuccess(launch.toString());
                                } else {
                                    // details, when present, is appended directly after msg with
                                    // no separator.
                                    callback.onError(json1.getString("msg") + (json1.has("details") ? json1.getString("details") : ""), code, httpCode);
                                }
                            } else {
                                callback.onError(json.getString("msg") + (json.has("details") ? json.getString("details") : ""), code, httpCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(e.getMessage(), -201, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e.getMessage(), -202, 0);
            }
        } else {
            try {
                HttpClient2.postJsonAsync(getLaunchUrl(), buildBasicParams(config, supplier), getAuthHeader(), new HttpClient2.HttpCallback() {
                    @Override
                    public void onResponse(String data) {
                        if (StringUtils2.isEmpty(data)) {
                            callback.onError("", -233, 0);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.getInt("code");
                            int httpCode = json.has("httpCode") ? json.optInt("httpCode") : 0;
                            if (code == 0) {
                                JSONObject launchData = json.getJSONObject("data");
                                JSONObject launch = new JSONObject(launchData.getString("launch"));
                                persistLaunchConfig(launch.toString(), launch.getLong("sdk_pull_interval"), config);
                                persistAppInfos(launch.getString("platform_infos"));
                                callback.onSuccess(launch.toString());
                            } else if (code == 10000003 || code == 10000004 || code == 10000005
                                    || code == 10000006) {
                                // Saving an empty token sets the expiry to 0, so the retry takes
                                // the auth path, which has no retry branch; at most one retry
                                // happens per call.
                                persistAuthToken("");
                                requestLaunch(config, callback, supplier);
                            } else {
                                // Errors on the direct path report msg alone, without details.
                                callback.onError(json.getString("msg"), code, httpCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(e.getMessage(), -211, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e.getMessage(), -222, 0);
            }
        }
    }

    public static String buildRequestParams(AdConfig config, String supplier) {
        return buildBasicParams(config, supplier);
    }

    public static void persistAuthToken(String auth) {
        saveAuthToken(auth);
    }

    public static void persistLaunchConfig(String launch, long pullInterval, AdConfig config) {
        saveLaunchConfig(launch, pullInterval, config);
    }

    public static void persistAppInfos(String data) throws JSONException {
        saveAppInfos(data);
    }

    public static String getLaunchRequestUrl() {
        return getLaunchUrl();
    }

    /**
     * Base address comes from HttpClient2.getApiUrl.
     */
    public static String getLaunchUrl() {
        return HttpClient2.getApiUrl() + "/api/v1/sdk_launch";
    }

    /**
     * Same two-path flow as requestLaunch, but the response's "default" string is saved and passed
     * to onSuccess.
     */
    public static void requestDefaultAd(String positionId, AdConfig config, final RequestCallback callback, final String supplier) {
        if (isAuthExpired()) { // 未登录
            try {
                String params = buildLaunchParams(config, supplier);
                String url = getAuthUrl();
                HttpClient2.postJsonAsync(url, params, "", new HttpClient2.HttpCallback() {
                    @Override
                    public void onResponse(String json) {
                        if (StringUtils2.isEmpty(json)) {
                            callback.onError("", -203, 0);
                            return;
                        }
                        try {
                            JSONObject json1 = new JSONObject(json);
                            int code = json1.getInt("code");
                            int httpCode = json1.has("httpCode") ? json1.optInt("httpCode") : 0;
                            if (code == 0) {
                                JSONObject data = json1.getJSONObject("data");
                                String auth = data.getString("token");
                                persistAuthToken(auth);
                                // The authenticated request sends the same body as the direct
                                // path, since buildPositionRequest delegates to
                                // buildPositionParams.
                                json = HttpClient2.postJson(getDefaultRequestUrl(), buildPositionRequest(positionId, config), getAuthHeader());
                                json1 = new JSONObject(json);
                                code = json1.getInt("code");
                                if (code == 0) {
                                    data = json1.getJSONObject("data");
                                    String ads = data.getString("default");
                                    // Expiry is the current time plus 1000000 ms.
                                    persistDefaultAd(positionId, ads, 1000000L);
                                    callback.onSuccess(ads);
                                } else {
                                    callback.onError(json1.getString("msg") + (json1.has("details") ? json1.getString("details") : ""), code, httpCode);
                                }
                            } else {
                                callback.onError(json1.getString("msg") + (json1.has("details") ? json1.getString("details") : ""), code, httpCode);
                            }
                        } catch (JSONException order) {
                            order.printStackTrace();
                            callback.onError(order.getMessage(), -201, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e.getMessage(), -202, 0);
            }
        } else {
            try {
                HttpClient2.postJsonAsync(getDefaultAdUrl(), buildPositionParams(positionId, config), getAuthHeader(), new HttpClient2.HttpCallback() {
                    @Override
                    public void onResponse(String data) {
                        if (StringUtils2.isEmpty(data)) {
                            callback.onError("", -243, 0);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.getInt("code");
                            int httpCode = json.has("httpCode") ? json.optInt("httpCode") : 0;
                            if (code == 0) {
                                JSONObject dataObject = json.getJSONObject("data");
                                String ads = dataObject.getString("default");
                                persistDefaultAd(positionId, ads, 1000000L);
                                callback.onSuccess(ads);
                            } else if (code == 10000003 || code == 10000004 || code == 10000005
                                    || code == 10000006) {
                                persistAuthToken("");
                                // As in requestLaunch, the retry always runs the auth path,
                                // bounding the recursion at one level.
                                requestDefaultAd(positionId, config, callback, supplier);
                            } else {
                                callback.onError(json.getString("msg"), code, httpCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(e.getMessage(), -241, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e.getMessage(), -242, 0);
            }
        }
    }

    public static String getDefaultRequestUrl() {
        return getDefaultAdUrl();
    }

    public static String getDefaultAdUrl() {
        return HttpClient2.getApiUrl() + "/api/v1/default_ad";
    }

    public static void persistDefaultAd(String positionId, String ads, long interval) {
        saveDefaultAd(positionId, ads, interval);
    }

    /**
     * One AdPrefs key holds the default config for all positions, so each save replaces the
     * previous one; loadPosition then parses it only if positionId has no placements yet.
     */
    public static void saveDefaultAd(String positionId, String ads, long interval) {
        AdPrefs.getInstance().putString(AdPrefs.KEY_DEFAULT_AD, ads);
        AdPrefs.getInstance().putLong(AdPrefs.KEY_DEFAULT_AD_EXPIRE, System.currentTimeMillis() + interval);
        PositionCache.getInstance().loadPosition(positionId);
    }

    /**
     * When no expiry was ever saved the default 0 makes this true, forcing authentication on the
     * first request.
     */
    public static boolean isAuthExpired() {
        long expired = AdPrefs.getInstance().getLong(AdPrefs.KEY_AUTH_EXPIRE, 0L);
        return System.currentTimeMillis() > expired;
    }

    /**
     * A token lasts 2 * 3600 * 1000 = 7,200,000 ms; an empty token stores "Bearer " with expiry 0,
     * marking auth as expired.
     */
    public static void saveAuthToken(String auth) {
        AdPrefs.getInstance().putString(AdPrefs.KEY_AUTH_TOKEN, "Bearer " + auth);
        long expire = StringUtils2.isEmpty(auth) ? 0 : System.currentTimeMillis() + 2 * 3600 * 1000;
        AdPrefs.getInstance().putLong(AdPrefs.KEY_AUTH_EXPIRE, expire);
    }

    /**
     * Returns the stored value including its "Bearer " prefix, or "" before any token was saved.
     */
    public static String getAuthHeader() {
        return AdPrefs.getInstance().getString(AdPrefs.KEY_AUTH_TOKEN, "");
    }

    /**
     * The config must be written before reload, because reload reads it back from AdPrefs.
     */
    public static void saveLaunchConfig(String launchJson, long interval, AdConfig config) {
        AdPrefs.getInstance().putString(AdPrefs.KEY_LAUNCH_CONFIG, launchJson);
        AdPrefs.getInstance().putLong(AdPrefs.KEY_LAUNCH_EXPIRE, System.currentTimeMillis() + interval);
        PositionCache.getInstance().reload(config);
    }

    /**
     * The "pinfo" flag is true when the object has at least one key; each platform key stores
     * app_id under the key plus "i" and app_secret, when present, under the key itself.
     */
    public static void saveAppInfos(String infos) throws JSONException {
        JSONObject platObj = new JSONObject(infos);
        Iterator<String> it = platObj.keys();
        AdPrefs.getInstance().putBoolean("pinfo", it.hasNext());
        while (it.hasNext()) {
            String platKey = it.next();
            // A platform value that is not an object, or lacks app_id, throws partway through,
            // leaving earlier platforms and the flag already saved.
            JSONObject plat = platObj.getJSONObject(platKey);
            AdPrefs.getInstance().putString(platKey + "i", plat.getString("app_id"));
            if (plat.has("app_secret")) {
                AdPrefs.getInstance().putString(platKey + "", plat.getString("app_secret"));
            }
        }
    }

    /**
     * Body for direct launch requests: app key, fixed SDK version and the supplier as "network"; a
     * JSONException only logs and returns what was built so far.
     */
    public static String buildBasicParams(AdConfig config, String supplier) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_key", config.getAppId());
            object.put("sdk_version", "2.0.13");
            object.put("", "android");
            object.put("", AdPrefs.getInstance().getString(AdPrefs.KEY_UUID, "default"));
            object.put("network", supplier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String buildPositionRequest(String positionId, AdConfig config) {
        return buildPositionParams(positionId, config);
    }

    /**
     * Body for default-ad requests; it carries only the app key and position id.
     */
    public static String buildPositionParams(String positionId, AdConfig config) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_key", config.getAppId());
            object.put("position_id", positionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String getAuthUrl() {
        return HttpClient2.getApiUrl() + "/auth";
    }

    /**
     * sign is the MD5 of secret + "app_key" + appId + "timestamp" + time + secret, with time in
     * seconds; for appId "a1", secret "s" and time 100 the input is "sapp_keya1timestamp100s".
     */
    public static String buildLaunchParams(AdConfig config, String supplier) {
        JSONObject object = new JSONObject();
        long time = System.currentTimeMillis() / 1000;//单位s
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(config.getAppSecret()).append("app_key").append(config.getAppId())
                    .append("timestamp").append(time).append(config.getAppSecret());
            object.put("app_key", config.getAppId());
            object.put("timestamp", time);
            object.put("", "android");
            object.put("sdk_version", "2.0.13");
            object.put("", AdPrefs.getInstance().getString(AdPrefs.KEY_UUID, "default"));
            String md5 = AdDisplayUtil.md5(sb.toString());
            object.put("sign", md5);
            // brand, model, os_version and device_id are filled from the listener's getSource,
            // getTitle, getUrl and getName, and extras are nested as "custom".
            if (config.getListener() != null) {
                object.put("brand", config.getListener().getSource());
                object.put("model", config.getListener().getTitle());
                object.put("os_version", config.getListener().getUrl());
                object.put("device_id", config.getListener().getName());
                if (config.getListener().getExtras() != null) {
                    object.put("custom", new JSONObject(config.getListener().getExtras()));
                }
            }
            object.put("network", supplier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Reads the flag written by saveAppInfos; false until a launch response has been saved.
     */
    public static boolean isPlatformInfoSaved() {
        return AdPrefs.getInstance().getBoolean("pinfo", false);
    }
}
