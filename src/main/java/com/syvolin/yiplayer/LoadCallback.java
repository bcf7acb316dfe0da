/*
 * Generic load callback for a start, a success carrying data of type T, or an error.
 */
package com.syvolin.yiplayer;

public interface LoadCallback<T> {
    public void onStart();
    public void onSuccess(T data);
    public void onError();
}
