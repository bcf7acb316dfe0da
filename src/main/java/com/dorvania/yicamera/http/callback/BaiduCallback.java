/*
 * Turns a JSON reply with a numeric status and a result object into one of three subclass calls:
 * parseNetworkResponse reads the body as text, and onResponse passes it to handleResponse.
 * handleResponse then calls onSuccess with result.cityCode, onFailure, or onException. Transport
 * errors also land in onException through the final onError.
 */
package com.dorvania.yicamera.http.callback;

import android.text.TextUtils;

import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;

import org.json.JSONObject;

public abstract class BaiduCallback extends Callback {

    private static final String TAG = "BaiduCallback";

    public abstract void onSuccess(String value);

    public abstract void onFailure(int statusCode, String responseString);

    public abstract void onException(Exception e);

    /**
     * Body text can be read only once per response, and read errors are rethrown wrapped in
     * RuntimeException.
     */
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

    /**
     * status：返回状态值
     * 0：成功，非0：失败
     * result：返回数据，成功时取其中的 cityCode
     */
    public final void handleResponse(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            onException(new UnsupportedEncodingException("Error decoding string"));
            return;
        }
        try {
            JSONObject response = new JSONObject(responseBody);
            // A missing or non-numeric status reads as 0 and so counts as success.
            int status = response.optInt("status");
            JSONObject result = response.optJSONObject("result");
            // A missing or non-object result makes this line throw, so the reply goes to
            // onException even when status is non-zero.
            String cityCode = result.optString("cityCode", null);

            if (status == 0) {
                onSuccess(cityCode);
            } else {
                onFailure(status, result.toString());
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
