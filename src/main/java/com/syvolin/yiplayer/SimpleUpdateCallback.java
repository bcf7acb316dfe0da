package com.syvolin.yiplayer;

/**
 * The answer to a query whose result may come in more than once: onSuccess with the result,
 * onUpdate when the result has changed since, onFailure when it could not be had.
 */
public interface SimpleUpdateCallback<T> {
    void onSuccess(T result);

    void onUpdate();

    void onFailure();
}
