/*
 * Builds GET requests against the host from AppUrls, each public method filling an
 * insertion-ordered map of query fields and handing it to the private get with its path. The two
 * instances are made lazily by their synchronized accessors. Both use the one shared thread pool,
 * and each has its own main-looper Handler. Callers may start a request from any thread. The
 * Callback's parseNetworkResponse must cope with running off the main thread, while its onResponse
 * and onError always run on the main thread.
 */
package com.dorvania.yicamera.http;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.okhttp.OkHttpHelper;
import com.dorvania.yicamera.http.okhttp.request.RequestFactory;
import com.dorvania.yicamera.http.okhttp.request.RequestParams2;
import com.zhy.http.okhttp.callback.Callback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp requests of the platform service (device model abilities), the splash ads, and the
 * locating services (city by IP, city by coordinates). Each request runs on a worker thread; the
 * callback parses the response there and gets the result, or the error, on the main thread.
 */
public class OkHttpApiClient {

    /**
     * Created on first use by the accessors below; instance and defaultInstance are separate
     * objects even though their code is the same.
     */
    private static OkHttpApiClient instance;
    private static OkHttpApiClient defaultInstance;
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so one slow
     * request never holds up the others.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Tied to the main looper, so the Runnables posted from any worker thread run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The platform service client. */
    public static synchronized OkHttpApiClient getInstance() {
        if (instance == null) {
            instance = new OkHttpApiClient();
        }
        return instance;
    }

    /** The client of the app's other OkHttp requests. */
    public static synchronized OkHttpApiClient getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new OkHttpApiClient();
        }
        return defaultInstance;
    }

    public void getModelInfo(String productKey, Callback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("productKey", productKey);
        get("/v5/platform/model", params, callback);
    }

    public void getMiSplashAdInfos(Context context, Callback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("package", context.getPackageName());
        get("/v5/splash/ads", params, callback);
    }

    public void getIpInfo(Callback callback) {
        get("/ipapi/json", null, callback);
    }

    public void geocode(Location location, Callback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        // Latitude first, then longitude, joined by a comma: a fix at 31.2, 121.5 is sent as
        // "31.2,121.5".
        params.put("location", location.getLatitude() + "," + location.getLongitude());
        params.put("output", "json");
        get("/geocoder/v2/", params, callback);
    }

    /**
     * Suppresses the unchecked warning from passing an Object result to the raw Callback's
     * onResponse.
     */
    @SuppressWarnings("unchecked")
    private void get(String path, Map<String, String> params, final Callback callback) {
        // A null map is passed on as null rather than wrapped in empty params, as getIpInfo relies
        // on.
        final Request request = RequestFactory.buildGetRequest(AppUrls.getHost() + path, params == null ? null : new RequestParams2(params));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the Response as soon as parsing returns or throws, so
                // parseNetworkResponse must read everything it needs from the body before
                // returning; only the parsed object crosses to the main thread.
                try (Response response = OkHttpHelper.executeDefault(request)) {
                    final Object result = callback.parseNetworkResponse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from sending the request or from parsing ends the request in
                    // onError with a null call argument, and then onResponse is not posted.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(null, e);
                        }
                    });
                }
            }
        });
    }
}
