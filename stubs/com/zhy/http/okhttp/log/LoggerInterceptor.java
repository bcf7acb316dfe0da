// Stands for okhttputils' (com.zhy:okhttputils, not served) logging interceptor: logs each
// request and, when asked, the response's status and body.
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        if (!showResponse) {
            return response;
        }
        ResponseBody body = response.body();
        if (body == null) {
            Log.d(tag, response.code() + " " + request.url());
            return response;
        }
        MediaType type = body.contentType();
        // Unlike okhttputils, which reads only a body with a text media type and skips any other,
        // this stub reads every body whole into memory.
        String text = body.string();
        Log.d(tag, response.code() + " " + request.url() + " " + text);
        return response.newBuilder().body(ResponseBody.create(type, text)).build();
    }
}
