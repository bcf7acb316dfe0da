/*
 * Builds a GET url by appending query parameters to a parsed base url. It then runs the request on
 * a shared thread pool and hands the result back through a Handler on the main looper. Api
 * collects the parameters. perform freezes the url, opens an HttpURLConnection, reads the body or
 * error stream with read, and wraps it in a SimpleResponse before posting it to the callback.
 */
package com.dranero.reward.http.simple;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A GET request with query parameters, run off the main thread.
 */
public class SimpleUrlRequest {
    /**
     * Cached pool: each perform reuses an idle thread or starts a new one, so requests don't queue
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class Api {
        private final Uri.Builder url;

        public Api(String url) {
            this.url = Uri.parse(url).buildUpon();
        }

        public Api param(String key, Object value) {
            url.appendQueryParameter(key, String.valueOf(value));
            return this;
        }

        /** Runs the request; the callback gets its result on the main thread. */
        public void perform(final SimpleCallback<String> callback) {
            // The url is built here, on the caller's thread, so params added after perform don't
            // reach this request.
            final String target = url.build().toString();
            EXECUTOR.execute(() -> {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Only 2xx counts as success. A 404, say, reads the error stream and becomes a
                    // failed response carrying that body.
                    boolean ok = code >= 200 && code < 300;
                    String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                    SimpleResponse<String, String> response = ok
                            ? new SimpleResponse<>(code, body, null)
                            : new SimpleResponse<>(code, null, body == null || body.isEmpty() ? "HTTP " + code : body);
                    MAIN.post(() -> callback.onResponse(response));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onException(e));
                }
            });
        }

        private static String read(InputStream in) throws java.io.IOException {
            // A missing error stream reads as "", which the failed branch turns into "HTTP
            // <code>", e.g. "HTTP 500".
            if (in == null) {
                return "";
            }
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        }
    }
}
