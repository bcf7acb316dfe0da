package com.xiaomi.mihome.sdk.api;

/**
 * The answer of a Mi Home request: the parsed result, or the error code with the server's message
 * (null when there is none).
 */
public interface MiHomeCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);
}
