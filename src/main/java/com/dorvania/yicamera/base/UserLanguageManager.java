/*
 * Keeps the account's timezone, language and server location on the cloud in step with the app's
 * local settings. checkAndSyncLanguage first calls queryUserLanguage, which reads the stored
 * values and compares each one with what RegionConfig reports locally. Only when at least one
 * differs does it call pushLocalLanguage, which uploads all three local values. Each request
 * builds a new CloudApiClient from the current user's token and secret, and failures of either
 * step are only logged.
 */
package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

/**
 * app语言和时区同步工具
 */
public class UserLanguageManager {
    private static final String TAG = "UserLanguageManager";
    /**
     * A failed query does nothing and a matching result skips the upload, so one call makes at
     * most two requests.
     */
    public static void checkAndSyncLanguage() {
        queryUserLanguage(new ResultCallback<Boolean>() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Boolean changed) {
                if(changed){
                    //server和本地数据不一致,上报本地值
                    pushLocalLanguage();
                }
            }
        });
    }

    public static void queryUserLanguage(final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.getUserExtInfo(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getUserLanguage onFailure : " + statusCode);
                callback.onFailure();

            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                // optInt here defaults to 0, so a body with no code field counts as a failure.
                int code = response.optInt("code");
                if (20000 == code) {
                    JSONObject result = response.optJSONObject("data");
                    String timezone = result.optString("timezone");
                    String language = result.optString("language");
                    String region = result.optString("location");
                    AntsLog.d(TAG, "getUserLanguage timezone:" + timezone + "; language:" + language+"; location:"+region);
                    // isSame needs all three fields to match; if only the language differs, isSame
                    // is false and onSuccess(true) reports a change.
                    boolean isSame = RegionConfig.refreshTimeZoneId().equals(timezone)
                            && RegionConfig.resolveLocaleTag().equals(language)
                            && RegionConfig.getSelectedServer().equals(region);
                    callback.onSuccess(!isSame);
                } else {
                    AntsLog.d(TAG, "getUserLanguage onFailure error code : " + statusCode);
                    callback.onFailure();
                }
            }
        });
    }

    public static void pushLocalLanguage() {
        User user = UserManager.getInstance().getUser();
        // These values come from the same RegionConfig calls used in the comparison, so the upload
        // sends exactly the values that were found to differ.
        String timeZoneStr = RegionConfig.refreshTimeZoneId();
        AntsLog.d("TimeZoneDebug", "setUserLanguage timeZoneStr="+timeZoneStr);
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.setUserExtInfo(user.getUserAccount(), timeZoneStr, RegionConfig.resolveLocaleTag(), RegionConfig.getSelectedServer(), new JsonResponseHandler() {

            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "setUserLanguage onFailure statusCode : " + statusCode);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                // The reply is only logged, and nothing checks afterwards that the server now
                // matches.
                AntsLog.d(TAG, "setUserLanguage onSuccess statusCode : " + response);
            }
        });
    }
}
