/*
 * Generic callback: a typed result on success, no details on failure.
 */
package com.dorvania.yicamera.listener;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure();
}
