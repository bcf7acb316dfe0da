/*
 * Sets up the shared HttpClientManager: the lazily created singleton's init builds an
 * HttpClientConfig and hands it to HttpClientManager.getInstance().init. The config has an empty
 * cookie list, an empty common header set, no network interceptors, a timeout of 35000 and debug
 * mode on. Each init call builds a fresh config.
 */
package com.aliyun.common.e;

import com.aliyun.qupaiokhttp.CookieEntry;
import com.aliyun.qupaiokhttp.HttpClientConfig;
import com.aliyun.qupaiokhttp.HttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;

public class OkHttpInitializer implements HttpInitializer {
    private static OkHttpInitializer instance;

    public static OkHttpInitializer getInstance() {
        if (instance == null) {
            synchronized (OkHttpInitializer.class) {
                // Checking again under the lock keeps two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new OkHttpInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        List<CookieEntry> cookie = new ArrayList<>();
        Headers commonHeader = new Headers.Builder().build();
        List<Interceptor> networkInterceptors = new ArrayList<>();
        HttpClientConfig.Builder builder = new HttpClientConfig.Builder()
                .setCookies(cookie)
                .setCommonHeaders(commonHeader)
                .setTimeout(35000L)
                .setNetworkInterceptors(networkInterceptors)
                .setDebug(true);

        HttpClientManager.getInstance().init(builder.build());
    }
}
