/*
 * Generic typed callback with a success result plus separate start and finish hooks.
 */
package com.dorvania.yicamera.listener;

public interface DataCallback<T> {
    void onSuccess(T data);
    void onStart();
    void onFinish();
}
