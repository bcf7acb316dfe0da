/*
 * Callback for an asynchronous call: a parsed value, or an error code and message.
 */
package com.dorvania.yicamera.mihome;

public interface Callback2<T>
{
    void onSuccess(T response);
    void onFailure(int errCode, String errStr);
}
