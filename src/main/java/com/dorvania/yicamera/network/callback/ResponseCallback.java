package com.dorvania.yicamera.network.callback;

import android.os.Bundle;

/**
 * The answer of a server call: its data on success, or the error code with the server's message.
 */
public interface ResponseCallback<T> {
    void onFailure(int errorCode, Bundle msgData);

    void onSuccess(int id, T response);
}
