package com.dorvania.yicamera.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * Posts batches of statistics events (a JSON text) to the log service, the event properties
 * going along as query parameters.
 */
public class LogHttpClient extends AccountApi {

    public void reportInfo(Map<String, String> properties, String data, AsyncHttpResponseHandler handler) {
        RequestParams params = properties == null ? new RequestParams() : new RequestParams(properties);
        String url = AsyncHttpClient.getUrlWithQueryString(true, getBaseUrl("/v1/stats/events"), params);
        ByteArrayEntity entity = new ByteArrayEntity(data.getBytes(StandardCharsets.UTF_8));
        postEntity(null, url, entity, "application/json", handler);
        logUrl(url, params);
    }
}
