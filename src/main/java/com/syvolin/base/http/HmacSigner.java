package com.syvolin.base.http;

import com.syvolin.base.http.digest.HmacSha1Util;

import java.util.Map;

import okhttp3.Request;

/**
 * Signs requests with an access key and its secret: the headers carry the access key, the time
 * and the HMAC-SHA1 of "METHOD\npath\ntime" with the secret. Parameter maps are signed as
 * HttpSigner signs them.
 */
public class HmacSigner {
    public static String sign(Map<String, String> params, String key) {
        return HttpSigner.sign(params, key);
    }

    public static Request.Builder sign(Request.Builder builder, String accessKey, String secretKey) {
        Request request = builder.build();
        String time = String.valueOf(System.currentTimeMillis());
        String data = request.method() + "\n" + request.url().encodedPath() + "\n" + time;
        return builder.header("X-Access-Key", accessKey)
            .header("X-Timestamp", time)
            .header("X-Signature", HmacSha1Util.hmacSha1(secretKey, data));
    }
}
