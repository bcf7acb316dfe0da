/*
 * Sorts a platform JSON reply into onSuccess with the data object when code is exactly 20000, and
 * into onFailure with the data text for any other code. Empty or unparsable bodies and transport
 * errors go to onException. Body text is read in parseNetworkResponse and passed by onResponse to
 * handleResponse.
 */
package com.dorvania.yicamera.http.callback;

import android.text.TextUtils;

import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 平台接口回调
 */
public abstract class PlatformJsonCallback extends Callback {
    private static final String TAG = "PlatformJsonCallback";

    public abstract void onSuccess(JSONObject data);

    public abstract void onFailure(int code, String response);

    public abstract void onException(Exception e);

    public final String readBody(okhttp3.Response response) {
        String responseBody = null;
        try {
            responseBody = response.body().string();
            AntsLog.d(TAG, "---Http response--" + responseBody);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return responseBody;
    }

    public final void handleResponse(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            onException(new UnsupportedEncodingException("Error decoding string"));
            return;
        }
        try {
            JSONObject response = new JSONObject(responseBody);
            int code = response.optInt("code");
            // This is null when data is absent or not a JSON object, so onSuccess may receive
            // null.
            JSONObject data = response.optJSONObject("data");
            // Holds the same field as text for failures: an object becomes its JSON text, and
            // absence gives null.
            String info = response.optString("data", null);
            // Only 20000 counts as success, so a code of 200 goes to onFailure.
            if (code == 20000) {
                onSuccess(data);
            } else {
                onFailure(code, info);
            }
        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    public final void onError(Call call, Exception e) {
        onException(e);
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public Object parseNetworkResponse(okhttp3.Response response) throws Exception {
        String responseBody = readBody(response);
        return responseBody;
    }
}
