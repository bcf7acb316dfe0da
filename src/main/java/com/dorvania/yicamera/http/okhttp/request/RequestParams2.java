package com.dorvania.yicamera.http.okhttp.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields of an OkHttp request, kept in the order they were put: sent as the URL query, a form
 * body or a JSON body by RequestFactory and CloudApi.
 */
public class RequestParams2 {

    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams2(Map<String, String> params) {
        if (params != null) {
            urlParams.putAll(params);
        }
    }

    public void putParam(String key, String value) {
        if (key != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * "k1=v1&k2=v2", keys and values URL-encoded as UTF-8, as a URL's encoded query.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    public String toJson() {
        return new JSONObject(urlParams).toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
