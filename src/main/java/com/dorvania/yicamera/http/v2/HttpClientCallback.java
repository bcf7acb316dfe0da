/*
 * Receives one outcome: a code with a typed result, or a code with a Bundle.
 */
package com.dorvania.yicamera.http.v2;

import android.os.Bundle;

public interface HttpClientCallback<T> {

    void onSuccess(int code, T result);

    void onFailure(int code, Bundle result);
}
