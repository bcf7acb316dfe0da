/*
 * Stand-in for the Aliyun SDK's HTTP client wrapper (not served): makes the OkHttp client from
 * its settings.
 */
package com.aliyun.qupaiokhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * init sets one millisecond timeout for connect, read and write, and adds the network
 * interceptors.
 */
public class HttpClientManager {
    private static final HttpClientManager INSTANCE = new HttpClientManager();
    private OkHttpClient client;

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    public void init(HttpClientConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.timeout, TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : config.networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        client = builder.build();
    }
}
