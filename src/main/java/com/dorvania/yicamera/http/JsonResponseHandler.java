package com.dorvania.yicamera.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the server's answer as a JSON object. A body that is a JSON object goes to onJsonResult
 * with the HTTP status; any other body, and a failed request, go to onResult with the status and
 * the body text (or the error's message when there is no body).
 */
public abstract class JsonResponseHandler extends AsyncHttpResponseHandler {

    public abstract void onJsonResult(int code, JSONObject response);

    public void onResult(int code, String response) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = responseBody == null ? "" : new String(responseBody, java.nio.charset.StandardCharsets.UTF_8);
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            onResult(statusCode, body);
            return;
        }
        onJsonResult(statusCode, json);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String body;
        if (responseBody != null && responseBody.length > 0) {
            body = new String(responseBody, java.nio.charset.StandardCharsets.UTF_8);
        } else {
            body = error == null ? "" : String.valueOf(error.getMessage());
        }
        onResult(statusCode, body);
    }
}
