/*
 * Decodes a JSON reply whose data field is an array into a List of the subclass's type argument.
 * It calls onSuccess when code is 200 or 20000 and onFailure otherwise, and it calls onException
 * on an empty body, parse errors or transport errors. The body text from parseNetworkResponse
 * reaches handleResponse through onResponse, and T is read by reflection, so the callback must be
 * a subclass naming a concrete T.
 */
package com.dorvania.yicamera.http.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public abstract class ListCallback<T> extends Callback {
    private static final String TAG = "ObjectCallback";

    public abstract void onSuccess(List<T> data);

    public abstract void onFailure(int statusCode, String responseString);

    public abstract void onException(Exception e);

    /**
     * Read errors are printed and swallowed, and the null return then reaches onException through
     * handleResponse's empty check.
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
        int code = -1;
        List<T> dataList = new ArrayList<>();
        try {

            Gson gson = new Gson();
            JSONObject response = new JSONObject(responseBody);
            code = response.optInt("code");
            JsonParser parser = new JsonParser();
            // The body is parsed a second time with Gson's tree parser to get the array. A data
            // value that is not an array throws here, and missing data gives null.
            JsonObject object = parser.parse(responseBody).getAsJsonObject();
            JsonArray jsonArray = object.getAsJsonArray("data");
            if (code == 200 || code == 20000) {
                // This needs a direct subclass such as new ListCallback<Item>() {...}, since a raw
                // subclass makes the cast throw and onException is called.
                Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement jsonElement = jsonArray.get(i);
                    dataList.add(gson.fromJson(jsonElement, type));
                }
            } else {
                // With no data array this line throws, so a failure code without data ends in
                // onException.
                onFailure(code, jsonArray.toString());
            }
        } catch (Exception e) {
            AntsLog.e(TAG, "Error decode response string:" + responseBody);
            onException(e);
            return;
        }

        // When parsing throws partway, onException is the only callback; success is not reported.
        if (code == 200 || code == 20000) {
            // An empty array is reported as onSuccess(null), not as an empty list.
            if (dataList.isEmpty()) {//解析后为空
                onSuccess(null);
            } else {
                onSuccess(dataList);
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
