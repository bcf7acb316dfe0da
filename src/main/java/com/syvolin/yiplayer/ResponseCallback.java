package com.syvolin.yiplayer;

/**
 * The answer of an asynchronous request: the result on success, or the error's code and message.
 */
public interface ResponseCallback<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
