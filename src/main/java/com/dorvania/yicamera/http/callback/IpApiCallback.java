/*
 * Turns a JSON reply with a string status and a city field into one subclass call:
 * parseNetworkResponse reads the body, onResponse hands it to handleResponse, and onError routes
 * transport errors to onException. Only a status of exactly "success" reaches onSuccess.
 */
package com.dorvania.yicamera.http.callback;

import android.text.TextUtils;

import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;

import org.json.JSONObject;

public abstract class IpApiCallback extends Callback {

    private static final String TAG = "IpApiCallback";

    public abstract void onSuccess(String value);

    public abstract void onFailure(String responseString);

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
            // A missing status reads as an empty string, which goes to onFailure rather than
            // throwing.
            String status = response.optString("status");
            // This is null when the city field is absent, so onSuccess can receive null.
            String cityCode = response.optString("city", null);
            if (status.equals("success")) {
                onSuccess(cityCode);
            } else {
                // The failure callback receives only the status text, not the body; for example, a
                // status of "fail" passes just "fail".
                onFailure(status);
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
