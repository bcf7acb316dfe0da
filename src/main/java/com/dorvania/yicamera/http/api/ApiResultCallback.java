package com.dorvania.yicamera.http.api;

/**
 * A ResultCallback whose success is handled in onSuccess: a result with data goes there, a
 * failure still arrives in onResult(code, bundle).
 */
public abstract class ApiResultCallback<T> extends ResultCallback<T> {

    public abstract void onSuccess(int code, T data);

    @Override
    public void onResult(int code, T data) {
        onSuccess(code, data);
    }
}
