/*
 * Receives a request's outcome as a code plus a possibly null typed result, or as an error code.
 */
package com.dorvania.http.v2;

import android.os.Bundle;

/**
 * Callback for HttpClient
 */
public interface HttpClientCallback<T> {
    void onSuccess(int code, T result);

    void onFailure(int errorCode, Bundle bundle);
}
