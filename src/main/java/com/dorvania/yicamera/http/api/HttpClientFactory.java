/*
 * Holds the process-wide pair of HttpApi clients and decides which one serves a request. Both
 * start as UnavailableHttpApi. init builds real clients: a Yi and a Mi client for a mainland China
 * account in a China region, and a Yi client alone otherwise. reset returns everything to the
 * unavailable pair. getClient routes home devices to the Mi client only in Yi-Mi mode. The
 * register methods separately push app version and user-agent headers into the other HTTP clients
 * and do not depend on init.
 */
package com.dorvania.yicamera.http.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.LogHttpClient;
import com.dorvania.yicamera.http.UpgradeHttpClient;
import com.dorvania.yicamera.http.okhttp.request.RequestFactory;
import com.dorvania.yicamera.mihome.MiHomeRemoteApi;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.PackageUtil;
import com.syvolin.log.AntsLog;

import java.util.UUID;

public class HttpClientFactory {
    private static final String TAG = "HttpClientFactory";
    private static final String HEADER_USER_AGENT = "user-agent";
    private static final String HEADER_APP_VERSION = "x-syvolin-appVersion";
    /**
     * Values of serverType; getClient compares against the literal 2, which equals TYPE_YI_MI.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_YI_ONLY = 1;
    public static final int TYPE_YI_MI = 2;
    /**
     * Static state shared by all callers; reset, init and getClient lock on the class, but
     * getType reads it without locking.
     */
    private static int serverType = TYPE_DEFAULT;

    /**
     * Replaced rather than mutated, so a reference obtained from getClient keeps pointing at the
     * old client after reset or init.
     */
    private static HttpApi yiClient;
    private static HttpApi miClient;

    static {
        yiClient = new UnavailableHttpApi();
        miClient = new UnavailableHttpApi();
    }

    private static HttpApi createYiClient(Context context, String deviceId, String apiToken) {
        AntsLog.d(TAG, "initYiHttpClient: start to use Nuvio Server.");
        return new YiHttpClientApiImpl(context, deviceId, apiToken);
    }

    private static HttpApi createMiClient(Context context, String apiToken) {
        AntsLog.d(TAG, "initMiHttpClient: start to use XiaoMi Server.");
        return new MiHttpClientApiImpl(context, AntsApplication.XIAOMI_APPID, apiToken);
    }

    /**
     * Example: after init in Yi-Mi mode, getClient(true) returns the Mi client and
     * getClient(false) the Yi client; in either other mode both calls return the Yi client, which
     * is UnavailableHttpApi until init.
     */
    public static synchronized HttpApi getClient(boolean isHomeDevice) {
        if (serverType == 2) {
            if (isHomeDevice) {
                return miClient;
            } else {
                return yiClient;
            }
        } else {
            return yiClient;
        }
    }

    public static synchronized void reset() {
        yiClient = new UnavailableHttpApi();
        miClient = new UnavailableHttpApi();

        serverType = TYPE_DEFAULT;
    }

    private static void initYiOnlyClients(Context context, String deviceId, String apiToken) {
        AntsLog.d(TAG, "initYiOnlyHttpClient: start to use International Server.");
        // Skips rebuilding when already in this mode, so calling init again with a new token keeps
        // the old clients; call reset first to force new ones.
        if (serverType != TYPE_YI_ONLY) {
            yiClient = createYiClient(context, deviceId, apiToken);
            miClient = new UnavailableHttpApi();

            serverType = TYPE_YI_ONLY;
        }
    }

    private static void initYiMiClients(Context context, String miToken, String deviceId, String apiToken) {
        AntsLog.d(TAG, "initYiMiHttpClient: start to use China Mainland Server.");
        if (serverType != TYPE_YI_MI) {
            yiClient = createYiClient(context, deviceId, apiToken);
            miClient = createMiClient(context, miToken);

            serverType = TYPE_YI_MI;
        }
    }

    /**
     * The unsynchronized init helpers rely on this method's class lock. Both conditions are needed
     * for Yi-Mi mode: a China region with isChinaMainland set to anything but the string "1", null
     * included, falls back to Yi-only.
     */
    public static synchronized void init(Context context, String isChinaMainland, String miToken, String deviceId, String apiToken) {
        if (RegionConfig.isChinaCountry() && "1".equals(isChinaMainland)) {
            initYiMiClients(context, miToken, deviceId, apiToken);
        } else {
            initYiOnlyClients(context, deviceId, apiToken);
        }
    }

    public static void registerAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version;
            if (PackageUtil.isEnabled()) {
                // Example: versionCode 120 and versionName 1.2.0 give "android;120;1.2.0"; the
                // other branch adds a fourth field holding the package name.
                version = "android;" + packageInfo.versionCode + ";" + packageInfo.versionName;
            } else {
                version = "android_neutral;" + packageInfo.versionCode + ";" + packageInfo.versionName + ";" + context.getPackageName();
            }
            String userAgent;
            if (PackageUtil.isEnabled()) {
                userAgent = "Nuvio Cam/" + packageInfo.versionName + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; " + RegionConfig.resolveLocaleTag() + ")";
            } else {
                userAgent = "neutral/" + packageInfo.versionName + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; " + RegionConfig.resolveLocaleTag() + ")";
            }
            // UpgradeHttpClient gets only the version header, not the user agent; AccountApi,
            // RequestFactory and LogHttpClient receive both.
            AccountApi.addHeader(HEADER_APP_VERSION, version);
            RequestFactory.setCommonHeaders(version, userAgent);
            AccountApi.setUserAgent(userAgent);

            LogHttpClient.addHeader(HEADER_APP_VERSION, version);
            UpgradeHttpClient.addHeader(HEADER_APP_VERSION, version);
            LogHttpClient.setUserAgent(userAgent);
            AntsLog.d(TAG, "Register Nuvio header:" + version);
            AntsLog.d(TAG, "Register User Agent:" + userAgent);
        } catch (Exception ex) {
            AntsLog.d(TAG, "Get App version and code fail.");
            ex.printStackTrace();
        }
    }

    public static void registerMiUserAgent(Context context, MiHomeRemoteApi apiMi) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A fresh random UUID goes in on each call, so the user agent differs every time this
            // runs; a null user from UserManager throws here and is swallowed by the catch below.
            String userAgent = "Android-" + Build.VERSION.RELEASE + "-" + packageInfo.versionName + "-" + Build.MODEL + "-" + Build.VERSION.INCREMENTAL + "-" + UUID.randomUUID().toString() + "-" + UserManager.getInstance().getUser().getUserPlatformId();
            apiMi.setCredentials(HEADER_USER_AGENT, userAgent);

            AntsLog.d(TAG, "Register Xiaomi header:" + userAgent);
        } catch (Exception ex) {
            AntsLog.d(TAG, "Get App version and code fail.");
            ex.printStackTrace();
        }
    }

    public static int getType() {
        return serverType;
    }
}
