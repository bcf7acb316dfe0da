/*
 * Keeps the signed-in user as a singleton created on demand and fills it from the cloud account
 * service. Each of the three login methods builds a client and sends the credentials. On response
 * code 20000 it copies fields from the response's data object into the shared User, calls
 * checkLastUser, and reports the data's flag through the caller's ResultCallback; other codes go
 * back with a Bundle or null. fetchUserInfo, updateUserAccount and fetchUserPermissions build
 * their client from the stored token and secret, so they rely on a login having set those first.
 * logout2 unregisters push, records the account as the last user, and clears the user, caches,
 * databases and per-user files.
 */
package com.dorvania.yicamera.base;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.MessageDbManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.AdAlertDeviceCache;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.xiaomi.assemble.control.FCMPushManager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    private static final String TAG = "UserManager";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserManager instance;
    /**
     * Null until setUser or the first getUser; logout2 sets it back to null, so the next getUser
     * starts with an empty User.
     */
    private User currentUser;
    /**
     * Defaults to true until fetchUserPermissions reads the server value; callers read it through
     * getCanIotViewAlert.
     */
    private boolean canIotViewAlert = true;
    /**
     * Guards fetchUserPermissions: it becomes true once a 20000 response is handled, and later
     * calls then send no request. The failure handler and logout2 reset it to false.
     */
    public boolean userPermissionsLoaded = false;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Compares two URLs by authority and path only, so query strings and fragments are ignored:
     * the same host and path with different query parameters count as equal. Either input being
     * empty gives false.
     */
    private boolean isSameUrl(String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2))
            return false;
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        return uri1 != null && uri2 != null && uri1.getPath().equals(uri2.getPath()) && uri1.getAuthority().equals(uri2.getAuthority());
    }

    /**
     * Reads the account id that logout2 saved as LAST_USER_ID. When it differs from the account
     * just logged in, the recent share contacts are dropped so a different account does not see
     * the previous account's list. It must run after the new account id is set on the user.
     */
    private void checkLastUser() {
        String lastUser = PreferenceHelper.getInstance().getString("LAST_USER_ID");
        // getUser here also creates currentUser if it is still null, before the comparison below
        // reads it.
        AntsLog.d(TAG, "checkLastUser lastUser=" + lastUser + " user.getUserAccount()=" + getUser().getUserAccount());
        if (!lastUser.equals(currentUser.getUserAccount())) {
            PreferenceHelper.getInstance().remove("deviceShareRecentContacts");
        }
    }

    /**
     * Does nothing when logged out; otherwise it hands the user type, access token, token and
     * secret to HttpClientFactory so later clients carry this user's credentials.
     */
    public void registerPushToken(Context context) {
        if (!getUser().isLogin()) {
            return;
        }
        HttpClientFactory.init(context, getUser().getUserType(), getUser().getMiAccessToken(),
                getUser().getUserToken(), getUser().getUserTokenSecret());
    }

    /**
     * Passing null makes the next getUser return a fresh empty User.
     */
    public void setUser(User user) {
        currentUser = user;
    }

    /**
     * Refreshes the current account's profile using the stored token pair. Unlike the login
     * methods, it overwrites a field only when the server returns a non-empty value, so missing
     * fields keep their earlier values.
     */
    public void fetchUserInfo(final ResultCallback<Boolean> callback) {
        CloudApiClient cloudApiClient = new CloudApiClient(getUser().getUserToken(), getUser().getUserTokenSecret());
        cloudApiClient.getUserProp(currentUser.getUserAccount(), new JsonResponseHandler() {

            @Override
            public void onResult(int code, String response) {
                // Responses that are not JSON, or failed requests, are passed on with the HTTP
                // code and a null Bundle.
                callback.onResult(code, (Bundle) null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d("response", response == null ? "null" : response.toString());
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    User thisUser = UserManager.getInstance().getUser();
                    JSONObject joData = response.optJSONObject("data");
                    String userId = joData.optString("userid");
                    if (!TextUtils.isEmpty(userId)) thisUser.setUserAccount(userId);

                    // The email's source depends on region: China accounts take it from email and
                    // also get an auths list, while others take it from account.
                    if (RegionConfig.isChinaCountry()) {
                        String email = joData.optString("email");
                        if (!TextUtils.isEmpty(email)) thisUser.setUserEmail(email);

                        ArrayList<User.AuthEntry> authsArrayList = new ArrayList<>();
                        // The inner catch skips a malformed entry. The outer catch covers an
                        // absent auths array, which leaves the list empty. In every case the new
                        // list replaces the previous one.
                        try {
                            JSONArray jsonArray = joData.optJSONArray("auths");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    User.AuthEntry sysAuth = new User.AuthEntry();
                                    // auth_code is stored as the value, auth_type as the key and
                                    // auth_name as the type.
                                    sysAuth.setValue((jsonObject.getString("auth_code")));
                                    sysAuth.setKey(jsonObject.getString("auth_type"));
                                    sysAuth.setType(jsonObject.getString("auth_name"));
                                    authsArrayList.add(sysAuth);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        thisUser.setAuthsArrayList(authsArrayList);
                    } else {
                        String account = joData.optString("account");
                        if (!TextUtils.isEmpty(account)) thisUser.setUserEmail(account);
                    }

                    String name = joData.optString("name");
                    if (!TextUtils.isEmpty(name)) thisUser.setUserNickName(name);
                    String icon = joData.optString("img");
                    // The icon is replaced only when its host or path changed, so a URL differing
                    // only in its query keeps the stored one.
                    if (!TextUtils.isEmpty(icon) && !isSameUrl(icon, thisUser.getUserIcon()))
                        thisUser.setUserIcon(icon);
                    String mobile = joData.optString("mobile");
                    if (!TextUtils.isEmpty(mobile)) thisUser.setUserMobile(mobile);
                    String openID = joData.optString("openId");
                    if (!TextUtils.isEmpty(openID)) thisUser.setOpenID(openID);
                    boolean flag = joData.optBoolean("flag");
                    // Unlike the fields above, the creation time is always written, as 0 when
                    // absent.
                    thisUser.setUserCreatedTime(joData.optLong("userCreatedTime", 0));
                    // Success reports the data's flag, which is false when the field is missing.
                    callback.onResult(20000, flag);
                } else {
                    callback.onResult(resultCode, (Bundle) null);
                }
            }

        });
    }

    /**
     * Passes the current account id and the given account to the client's deleteAccount call. Code
     * 20000 reports true; any other code goes back with a null Bundle. The User object is not
     * changed here.
     */
    public void updateUserAccount(final String account, final ResultCallback<Boolean> callback) {
        CloudApiClient cloudApiClient = new CloudApiClient(getUser().getUserToken(), getUser().getUserTokenSecret());
        cloudApiClient.deleteAccount(currentUser.getUserAccount(), account, new JsonResponseHandler() {

            @Override
            public void onResult(int code, String response) {
                callback.onResult(code, (Bundle) null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d("response", response == null ? "null" : response.toString());
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    callback.onResult(20000, true);
                } else {
                    callback.onResult(resultCode, (Bundle) null);
                }
            }

        });
    }

    /**
     * Password login before any token exists, so the client gets null credentials. On success the
     * typed account is remembered as LAST_USER_ACCOUNT. Every profile field is then overwritten
     * from data, even with empty strings, and the user type is set to 20.
     */
    public void loginYiAccount(final String account, final String password, final ResultCallback<Boolean> callback) {
        AntsLog.d(TAG, "user loginYiAccount");
        CloudApiClient cloudApiClient = new CloudApiClient(null, null);
        cloudApiClient.loginByPassword(account, password, new JsonResponseHandler() {

            @Override
            public void onResult(int code, String response) {
                callback.onResult(code, (Bundle) null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // the response carries the session token, so only its code is logged
                AntsLog.d("response", response == null ? "null" : String.valueOf(response.optInt("code", -1)));
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", account);
                    User thisUser = UserManager.getInstance().getUser();
                    JSONObject joData = response.optJSONObject("data");
                    thisUser.setUserAccount(joData.optString("userid"));
                    // Here the email comes from the data's account field; the mobile-or-email
                    // login reads email instead.
                    thisUser.setUserEmail(joData.optString("account"));
                    thisUser.setUserNickName(joData.optString("name"));
                    thisUser.setUserIcon(joData.optString("img"));
                    thisUser.setUserMobile(joData.optString("mobile"));
                    thisUser.setUserToken(joData.optString("token"));
                    thisUser.setUserTokenSecret(joData.optString("token_secret"));
                    // Runs after setUserAccount, so it compares against the newly returned id.
                    checkLastUser();
                    thisUser.setUserType("20");
                    thisUser.setOpenID(joData.optString("openId"));
                    boolean flag = joData.optBoolean("flag");
                    callback.onResult(20000, flag);
                } else {
                    callback.onResult(resultCode, (Bundle) null);
                }
            }

        });
    }

    /**
     * Follows the same flow as loginYiAccount but calls loginByAccount. On failure it returns a
     * Bundle whose count is the data's pwdErrorTimes (0 when that field is absent), so callers can
     * show how many wrong passwords were entered.
     */
    public void loginYiAccountByMobileOrEmail(final String account, final String password, final ResultCallback<Boolean> callback) {
        AntsLog.d(TAG, "user loginYiAccountByMobileOrEmail");
        CloudApiClient cloudApiClient = new CloudApiClient(null, null);
        cloudApiClient.loginByAccount(account, password, new JsonResponseHandler() {

            @Override
            public void onResult(int code, String response) {
                callback.onResult(code, (Bundle) null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // the response carries the session token, so only its code is logged
                AntsLog.d("response", response == null ? "null" : String.valueOf(response.optInt("code", -1)));
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", account);
                    User thisUser = UserManager.getInstance().getUser();
                    JSONObject joData = response.optJSONObject("data");
                    thisUser.setUserAccount(joData.optString("userid"));
                    thisUser.setUserEmail(joData.optString("email"));
                    thisUser.setUserNickName(joData.optString("name"));
                    thisUser.setUserIcon(joData.optString("img"));
                    thisUser.setUserMobile(joData.optString("mobile"));
                    thisUser.setUserToken(joData.optString("token"));
                    thisUser.setUserTokenSecret(joData.optString("token_secret"));
                    thisUser.setOpenID(joData.optString("openId"));
                    thisUser.setUserType("20");
                    checkLastUser();
                    boolean flag = joData.optBoolean("flag");
                    callback.onResult(20000, flag);
                } else {
                    // When data is absent the Bundle is sent empty, with no count key.
                    Bundle bundle = new Bundle();
                    JSONObject joData = response.optJSONObject("data");
                    if (joData != null) {
                        bundle.putInt("count", joData.optInt("pwdErrorTimes"));
                    }
                    callback.onResult(resultCode, bundle);
                }
            }

        });
    }

    /**
     * Third-party login: the returned token pair is stored on the user together with the platform
     * id, access token and MAC values passed in, and the given type becomes the user type. Results
     * are narrowed to four codes: 20000 with the flag, 30301 and -10003 passed through, and -10002
     * for every other code and for failures that are not JSON.
     */
    public void loginAccount(final String type, final String id, String platform, String version, final String miAccessToken,
                             String pushId, String macToken, final String macKey,
                             final String macAlgorithm, String macKeyAlgorithm,
                             final ResultCallback<Boolean> callback) {
        AntsLog.d(TAG, "user loginAccount");
        AccountApi accountApi = new AccountApi();
        accountApi.loginWithType(type, id, platform, version, miAccessToken,
                pushId, macToken, macKey, macAlgorithm, macKeyAlgorithm, new JsonResponseHandler() {

                    @Override
                    public void onResult(int code, String response) {
                        AntsLog.d(TAG, "login onYiFailure, code:" + code + ", response:" + response);
                        // A transport or parse failure is reported as -10002 rather than the HTTP
                        // code, unlike the other login methods.
                        callback.onResult(-10002, (Bundle) null);
                    }

                    @Override
                    public void onJsonResult(int code, JSONObject response) {
                        // the response carries the session token, so it is not logged
                        AntsLog.d(TAG, "login onYiSuccess, code:" + code);
                        int resultCode = response.optInt("code", -1);
                        if (resultCode == 20000) {
                            JSONObject joData = response.optJSONObject("data");
                            String userId = joData.optString("userid");
                            String name = joData.optString("name");
                            String icon = joData.optString("img");
                            String token = joData.optString("token");
                            String tokenSecret = joData.optString("token_secret");
                            String openId = joData.optString("openId");

                            User thisUser = UserManager.getInstance().getUser();
                            thisUser.setUserAccount(userId);
                            thisUser.setUserNickName(name);
                            thisUser.setUserIcon(icon);
                            thisUser.setUserToken(token);
                            thisUser.setUserTokenSecret(tokenSecret);
                            thisUser.setOpenID(openId);
                            thisUser.setUserType(type);
                            thisUser.setUserPlatformId(id);

                            // Only these three values from the arguments are kept; macToken,
                            // macKeyAlgorithm, pushId, platform and version are only sent with the
                            // request.
                            thisUser.setMiAccessToken(miAccessToken);
                            thisUser.setMiMacKey(macKey);
                            thisUser.setMiMacAlgorithm(macAlgorithm);
                            checkLastUser();
                            boolean flag = joData.optBoolean("flag");
                            callback.onResult(20000, flag);
                        } else if (resultCode == 30301) {
                            callback.onResult(30301, (Bundle) null);
                        } else if (resultCode == -10003) {
                            callback.onResult(-10003, (Bundle) null);
                        } else {
                            callback.onResult(-10002, (Bundle) null);
                        }
                    }
                });
    }

    /**
     * Held apart from User and created by its getter on first use.
     */
    private com.dorvania.oauth.YoukuToken youkuToken;

    /** The user's token on the video platform (the older clip upload's); never null. */
    public com.dorvania.oauth.YoukuToken getYoukuToken() {
        if (youkuToken == null) {
            youkuToken = new com.dorvania.oauth.YoukuToken();
        }
        return youkuToken;
    }

    public void setYoukuToken(com.dorvania.oauth.YoukuToken youkuToken) {
        this.youkuToken = youkuToken;
    }

    /**
     * Never returns null: it creates an empty User when none is set, so callers can read isLogin
     * or tokens before any login.
     */
    public User getUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    public Boolean getCanIotViewAlert() {
        return canIotViewAlert;
    }

    /**
     * Logs the user out and clears per-user state. The two push unregister calls go out first,
     * before HttpClientFactory.reset near the end. If building either call throws, for example
     * while looking up package info, the exception is printed and the remaining cleanup still
     * runs.
     */
    public void logout2(final Context activityContext) {
        AntsLog.d(TAG, "user logout");
        try {
            HttpClientFactory.getClient(false).unregisterPush("2", MiPushHelper.getPushAccount(), activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionName, new ResultCallback<Boolean>() {
                @Override
                public void onResult(int code, Bundle object) {
                    AntsLog.E("fcm unregister result set failed " );
                }

                @Override
                public void onResult(int code, Boolean object) {
                    AntsLog.D("unregister fcm push result success " );
                }
            });
            HttpClientFactory.getClient(false).unregisterPush("0", MiPushHelper.getPushAccount(), activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionName, new ResultCallback<Boolean>() {
                @Override
                public void onResult(int code, Bundle object) {
                    AntsLog.E("xiaomi unregister result set failed ");
                }

                @Override
                public void onResult(int code, Boolean object) {
                    AntsLog.D("unregister xiaomi push result success ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        userPermissionsLoaded = false;
        FCMPushManager.newInstance(activityContext).unregister();
        PreferenceHelper.getInstance().putString("KEY_SPLASH_BANNER_SCREEN_DATA", "");
        CloudManager.getInstance().onLogout();
        CloudEnv.AppConfig.clear();
        ((NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The account id is saved before the user is cleared; checkLastUser compares against it on
        // the next login.
        PreferenceHelper.getInstance().putString("LAST_USER_ID", getUser().getUserAccount());
        RegionConfig.setCountryAndServer(RegionConfig.getSelectedCountry(), RegionConfig.getSelectedServer());
        // logout clears the User's own fields, then dropping the reference makes getUser start
        // over with an empty User.
        getUser().logout();
        setUser(null);
        AlbumUtil.getInstance().resetCounts();
        DevicesManager.getInstance().clearDevices();
        AlertManager.getInstance().release();
        DeviceShareDbManager.getInstance().clearAll();
        MessageDbManager.getInstance().getLoginDao().deleteAll();
        // Deletes the whole per-user data directory under the app's storage path.
        FileUtils2.delete(new File(FileUtils2.getUserDataPath(activityContext)));
        HttpClientFactory.reset();
        AlertManager.clearInstance();
        AdAlertDeviceCache.release();
        MiPushHelper.unregisterAll(activityContext);
    }

    /**
     * Loads permissions at most once per session: while userPermissionsLoaded is true the call
     * returns without a request. The request sends the region along with the token pair.
     */
    public void fetchUserPermissions() {
        if (!userPermissionsLoaded) {
            UserManager mgr = UserManager.getInstance();
            User user = mgr.getUser();
            CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
            cloudApiClient.getUserPermissions(user.getUserAccount(), user.getRegion(), new JsonResponseHandler() {
                @Override
                public void onJsonResult(int code, JSONObject response) {
                    int resultCode = response.optInt("code", -1);
                    // Any other JSON code changes nothing, leaving the flag false so the next call
                    // retries.
                    if (resultCode == 20000) {
                        userPermissionsLoaded = true;
                        // A missing canIotViewAlert field reads as false; the value is mirrored
                        // into preferences.
                        canIotViewAlert = response.optBoolean("canIotViewAlert");
                        PreferenceHelper.getInstance().putBoolean("canIotViewAlert", canIotViewAlert);

                        int actualHours;
                        // The free alert hours arrive as a string: "48" is stored as 48, while a
                        // missing or non-numeric value such as "abc" falls back to 24.
                        String hours = response.optString("alertStorageSyncFreeHours");
                        try {
                            actualHours = Integer.parseInt(hours);
                        } catch (Exception e) {
                            actualHours = 24;
                            AppLog.errorNoTag("getUserPermissions = " + e.toString());
                        }
                        PreferenceHelper.getInstance().putInt("VIEW_ALERT_HOURS_FOR_FREE", actualHours);
                    }
                }

                @Override
                public void onResult(int code, String responseString) {
                    // On a failed request the flag stays false so the next call retries, and
                    // preferences get the restrictive defaults of no alert viewing and 24 free
                    // hours. The in-memory canIotViewAlert is left as it was.
                    userPermissionsLoaded = false;
                    PreferenceHelper.getInstance().putBoolean("canIotViewAlert", false);
                    PreferenceHelper.getInstance().putInt("VIEW_ALERT_HOURS_FOR_FREE", 24);
                }
            });
        }
    }

}
