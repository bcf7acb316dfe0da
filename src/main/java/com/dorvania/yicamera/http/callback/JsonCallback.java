/*
 * Routes a JSON reply with a numeric code and a data field to onSuccess when code is 1, and
 * otherwise to onFailure with the same data text. Empty or unparsable bodies and transport errors
 * go to onException. parseNetworkResponse reads the body text, and onResponse hands it to
 * handleResponse.
 */
package com.dorvania.yicamera.http.callback;

import android.text.TextUtils;

import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;

import org.json.JSONObject;

public abstract class JsonCallback extends Callback {
    private static final String TAG = "JsonCallback";

    public abstract void onSuccess(String data);

    public abstract void onFailure(int code, String response);

    public abstract void onException(Exception e);

    /**
     * Read errors are printed and swallowed, returning null, which handleResponse then reports to
     * onException as an UnsupportedEncodingException.
     */
    public final String readBody(okhttp3.Response response) {
        String responseBody = null;
        try {
            responseBody = response.body().string();
            AntsLog.d(TAG, "---Http response--" + responseBody);
        } catch (Exception e) {
            e.printStackTrace();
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
            // A missing code reads as 0, which is a failure here.
            int code = response.optInt("code");
            // An object or array under data is passed on as its JSON text, and a missing data
            // field gives null.
            String info = response.optString("data", null);

            if (code == 1) {
                onSuccess(info);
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
