/*
 * Holds two process-wide OkHttp clients and runs requests on them synchronously. The static
 * initializer builds both clients once, when the class is first used. Both come from
 * createBuilder, so they share 10-second connect, read and write timeouts, redirect following, and
 * the SslConfig socket factory and trust manager. The DNS client differs only in using
 * CustomDnsResolver for host lookups.
 */
package com.dorvania.yicamera.http.okhttp;

import com.dorvania.yicamera.http.CustomDnsResolver;
import com.dorvania.yicamera.http.okhttp.ssl.SslConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHelper {
    private static final int TIMEOUT_SECONDS = 10;

    // 通过自定义 DNS 解析域名的客户端
    private static OkHttpClient dnsClient;

    private static OkHttpClient defaultClient;

    /**
     * Blocks the calling thread until the response arrives. Network failures and timeouts surface
     * as IOException, and the caller must close the returned Response.
     */
    public static Response executeWithDns(Request request) throws IOException {

        return dnsClient.newCall(request).execute();
    }

    private static void initDnsClient() {
        dnsClient = createBuilder().dns(new CustomDnsResolver()).build();
    }

    public static Response executeDefault(Request request) throws IOException {
        return defaultClient.newCall(request).execute();
    }

    private static void initDefaultClient() {
        defaultClient = createBuilder().build();
    }

    private static OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .followRedirects(true)
                .sslSocketFactory(SslConfig.getSslSocketFactory(), SslConfig.getTrustManager());
        return builder;
    }

    static {
        initDnsClient();
        initDefaultClient();
    }
}
