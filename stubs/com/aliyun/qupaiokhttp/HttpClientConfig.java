/*
 * Stand-in for the Aliyun SDK's HTTP client wrapper (not served): the settings of its OkHttp client.
 */
package com.aliyun.qupaiokhttp;

import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;

/**
 * Builder setters write straight into one instance, and build() hands back that same object each
 * time.
 */
public class HttpClientConfig {
    List<CookieEntry> cookies;
    Headers commonHeaders;
    long timeout;
    List<Interceptor> networkInterceptors;
    boolean debug;

    public static class Builder {
        private final HttpClientConfig config = new HttpClientConfig();

        public Builder setCookies(List<CookieEntry> cookies) {
            config.cookies = cookies;
            return this;
        }

        public Builder setCommonHeaders(Headers headers) {
            config.commonHeaders = headers;
            return this;
        }

        public Builder setTimeout(long timeout) {
            config.timeout = timeout;
            return this;
        }

        public Builder setNetworkInterceptors(List<Interceptor> interceptors) {
            config.networkInterceptors = interceptors;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public HttpClientConfig build() {
            return config;
        }
    }
}
