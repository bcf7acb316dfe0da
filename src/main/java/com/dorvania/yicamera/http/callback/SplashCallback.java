/*
 * Handles a JSON reply with a numeric code and an adInfos field. When code is 0 and adInfos is
 * present, Gson decodes the whole body, not just adInfos, into the subclass's type argument for
 * onSuccess. Other codes give onFailure with the full body, and empty bodies, parse errors and
 * transport errors give onException.
 */
package com.dorvania.yicamera.http.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 针对闪屏接口做处理
 */
public abstract class SplashCallback<T> extends Callback {
    private static final String TAG = "SplashCallback";

    public abstract void onSuccess(T data);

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
        T t = null;
        String dataString = null;
        // Starts at -1 so that a body which fails to parse matches no success branch afterwards.
        int code = -1;
        try {
            JSONObject response = new JSONObject(responseBody);
            // A missing code reads as 0 and counts as success; for example, the body {} gives code
            // 0, no adInfos, and onSuccess(null).
            code = response.optInt("code");

            dataString = response.optString("adInfos", null);
            if (code == 0) {
                if (!TextUtils.isEmpty(dataString)) {
                    Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    // T must model the full response, and the reflection needs a direct subclass
                    // such as new SplashCallback<Ads>() {...}, or it throws into onException.
                    t = new Gson().fromJson(responseBody, type);
                }
            } else {
                onFailure(code, responseBody);
            }
        } catch (Exception e) {
            AntsLog.e(TAG, "Error decode response string:" + responseBody);
            onException(e);
        }
        // This runs outside the try block, so an exception from onSuccess propagates.
        if (code == 0) {
            if (TextUtils.isEmpty(dataString)) {
                onSuccess(null);
            } else if (t != null) {
                onSuccess(t);
            }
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
