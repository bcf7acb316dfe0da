package com.dorvania.yicamera.http;

import org.json.JSONObject;

/**
 * The JSON answer handler under the names its callers use: a JSON object body goes to
 * onYiSuccess, any other body or a failed request to onYiFailure.
 */
public abstract class YiJsonHttpResponseHandler extends JsonResponseHandler {

    public abstract void onYiSuccess(int statusCode, JSONObject response);

    public abstract void onYiFailure(int statusCode, String response);

    @Override
    public void onJsonResult(int code, JSONObject response) {
        onYiSuccess(code, response);
    }

    @Override
    public void onResult(int code, String response) {
        onYiFailure(code, response);
    }
}
