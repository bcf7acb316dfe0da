/*
 * Keeps one process-wide HttpClientApi per backend in static fields, plus a type flag set by
 * whichever init method ran last. getHttpClientApi returns the instance matching that flag, so an
 * init call must come before it.
 */
package com.dorvania.http.v2;

import android.content.Context;

import com.syvolin.log.AntsLog;

/**
 * Factory for HttpClient
 */
public class HttpClientFactory {
    private static final String TAG = "HttpClientFactory";

    public static final int TYPE_ANTS = 0;
    public static final int TYPE_MI = 1;

    /**
     * Starts as TYPE_ANTS, so calling getHttpClientApi before any init returns the still-null Ants
     * instance.
     */
    private static int mType = 0;

    private static HttpClientApi mAntsHttpClientApi;
    private static HttpClientApi mMiHttpClientApi;

    public static void initAntsHttpClient(String token, String tokenSecret) {
        AntsLog.d(TAG, "initAntsHttpClient: start to use SyvoLin Server.");
        mAntsHttpClientApi = new AntsHttpClientApiImpl(token, tokenSecret);
        // The other backend's instance is kept, so a later init of either kind simply switches the
        // flag back.
        mType = TYPE_ANTS;
    }

    public static void initMiHttpClient(Context context, String accessToken) {
        AntsLog.d(TAG, "initMiHttpClient: start to use XiaoMi Server.");
        // Mi Home open platform app id
        long clientId = 0L;
        mMiHttpClientApi = new MiHttpClientApiImpl(context, clientId, accessToken);
        mType = TYPE_MI;
    }

    public static int getHttpClientType() {
        return mType;
    }

    public static HttpClientApi getHttpClientApi() {
        return mType == TYPE_ANTS ? mAntsHttpClientApi : mMiHttpClientApi;
    }

}
