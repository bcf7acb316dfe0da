/*
 * Keeps process-wide static state that decides which HttpClientApi backend the app talks to, and
 * builds the identifying HTTP headers for each backend. registerYiHttpHeader adds an
 * "android;versionCode;versionName" header to HttpClient. registerMiHttpHeader builds a user-agent
 * from platform, app, device and user identifiers and sets it on a given MiHomeRemoteApi. Each
 * init method creates a new client and switches mType. getHttpClientApi then returns whichever
 * client matches the most recent init. Callers must run an init first, because both client fields
 * start as null.
 */
package com.dorvania.yicamera.http.v2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.HttpClient;
import com.xiaomi.mihome.sdk.internal.MiHomeRemoteApi;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.syvolin.log.AntsLog;

public class HttpClientFactory {
    private static final String TAG = "HttpClientFactory";
    private static final String YI_HEADER_KEY = "x-syvolin-appVersion";
    private static final String MI_HEADER_KEY = "user-agent";

    /**
     * Both values start empty and keep the last header built successfully; a failed register
     * leaves the earlier value in place.
     */
    private static String miHeaderValue="", yiHeaderValue = "";

    public static final int TYPE_ANTS = 0;
    public static final int TYPE_MI = 1;

    /**
     * Defaults to TYPE_ANTS, so before any init getHttpClientApi returns mAntsHttpClientApi, which
     * is still null at that point.
     */
    private static int mType = TYPE_ANTS;

    private static HttpClientApi mAntsHttpClientApi;
    private static HttpClientApi mMiHttpClientApi;


    public static void registerYiHttpHeader(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);

            // Example: versionCode 42 and versionName "1.2" give "android;42;1.2".
            yiHeaderValue = "android" + ";" + info.versionCode + ";" + info.versionName;
            HttpClient.addHeader(YI_HEADER_KEY, yiHeaderValue);
            AntsLog.d(TAG, "Register Syvolin header:" + yiHeaderValue);
        } catch (Exception e) {
            AntsLog.d(TAG, "Get App version and code fail.");
            e.printStackTrace();
        }
    }

    public static void registerMiHttpHeader(Context context, MiHomeRemoteApi api) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Parts are joined with "-", and string concatenation turns a null part into the text
            // "null". If getUser() returns null, the dereference throws and lands in the catch
            // below.
            miHeaderValue = "Android-" +
                    Build.VERSION.RELEASE +
                    "-" +
                    info.versionName +
                    "-" +
                    Build.MODEL +
                    "-" +
                    Build.VERSION.INCREMENTAL +
                    "-" +
                    MiStatInterface.getDeviceID(context) +
                    "-" +
                    tm.getDeviceId() + "-" + UserManager.getInstance().getUser().getUserPlatformId();
            api.setHeader(MI_HEADER_KEY, miHeaderValue);
            AntsLog.d(TAG, "Register Xiaomi header:" + miHeaderValue);
        } catch (Exception e) {
            AntsLog.d(TAG, "Get App version and code fail.");
            e.printStackTrace();
        }
    }

    public static void initAntsHttpClient(String token, String tokenSecret) {
        AntsLog.d(TAG, "initAntsHttpClient: start to use SyvoLin Server.");
        // Replaces any earlier client and switches the active type, so later getHttpClientApi
        // calls use the SyvoLin server.
        mAntsHttpClientApi = new AntsHttpClientApiImpl(token, tokenSecret);
        mType = TYPE_ANTS;
    }

    public static void initMiHttpClient(Context context, String accessToken) {
        AntsLog.d(TAG, "initMiHttpClient: start to use XiaoMi Server.");
        // Constructing the Mi client also registers the Mi header on its own remote API instance.
        mMiHttpClientApi = new MiHttpClientApiImpl(context, 2882303761517230659L, accessToken);
        mType = TYPE_MI;
    }

    public static int getHttpClientType() {
        return mType;
    }

    public static HttpClientApi getHttpClientApi() {
        // Returns the client for the last init call; the other client is kept but is not returned
        // until its init runs again.
        return mType == TYPE_ANTS ? mAntsHttpClientApi : mMiHttpClientApi;
    }
}
