/*
 * Callback for an asynchronous result: onSuccess carries the data, onFailure carries none.
 */
package com.dorvania.yicamera.listener;

public interface SimpleCallback<T> {

    void onSuccess(T data);

    void onFailure();


}
