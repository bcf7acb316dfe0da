/*
 * Decodes the data field of a JSON reply into the subclass's type argument with Gson. It calls
 * onSuccess when code is 200 or 20000 and onFailure with the data text otherwise, while empty
 * bodies, parse errors and transport errors go to onException. Body text flows from
 * parseNetworkResponse through onResponse to handleResponse.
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

public abstract class ObjectCallback<T> extends Callback {

    private static final String TAG = "ObjectCallback";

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
        T t = null;
        String dataString = null;
        // Starts at -1 so that, if the body fails to parse, code matches no success value and no
        // onSuccess follows the onException.
        int code = -1;
        if (TextUtils.isEmpty(responseBody)) {
            onException(new UnsupportedEncodingException("Error decoding string"));
            return;
        }
        try {
            JSONObject response = new JSONObject(responseBody);
            code = response.optInt("code");
            dataString = response.optString("data", null);
            if (code == 200 || code == 20000) {
                if (!TextUtils.isEmpty(dataString)) {
                    // Reads T from the subclass's generic superclass, as in new
                    // ObjectCallback<User>() {...}. A raw subclass makes this cast throw into
                    // onException.
                    Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    Gson gson = new Gson();
                    t = gson.fromJson(dataString, type);
                }
            } else {
                onFailure(code, dataString);
            }
        } catch (Exception e) {
            AntsLog.e(TAG, "Error decode response string:" + responseBody);
            onException(e);
        }
        // Success callbacks run outside the try block, so an exception thrown by onSuccess
        // propagates instead of reaching onException. A success reply with no data yields
        // onSuccess(null).
        if (code == 200 || code == 20000) {
            if (TextUtils.isEmpty(dataString)) {//无数据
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
