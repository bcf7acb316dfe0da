/*
 * Callback pair: onResult delivers a value of type T, and onDone signals completion.
 */
package com.syvolin.cloud.newCloud.util;

public interface ResultCallback<T> {

    void onDone();

    void onResult(T t);
}
