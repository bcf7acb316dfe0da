package com.syvolin.base.http;

import android.net.Uri;

import com.syvolin.base.http.digest.HmacSha1Util;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

/**
 * Signs request parameters: the parameters sorted by name and joined as "name=value&...", then
 * HMAC-SHA1 with the key, in Base64.
 */
public class HttpSigner {
    public static String sign(Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return HmacSha1Util.hmacSha1(key, builder.toString());
    }

    /** The parameters as a URL query, values encoded. */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return builder.toString();
    }

    /** Names the app to the server in the request headers. */
    public static Request.Builder addAuthHeaders(Request.Builder builder, String appId, String appKey) {
        return builder.header("appId", appId).header("appKey", appKey);
    }
}
