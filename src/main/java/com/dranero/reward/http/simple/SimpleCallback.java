package com.dranero.reward.http.simple;

/**
 * Receives a request's result on the main thread: onResponse for any HTTP answer, onException
 * when none came.
 */
public abstract class SimpleCallback<S> {
    public abstract void onResponse(SimpleResponse<S, String> response);

    public abstract void onException(Exception e);
}
