/*
 * Delivers a camera command's raw reply payload to the request methods.
 */
package com.dorvania.camera.sdk;

public interface GetDataCallback {
    void onData(int requestCmd, byte[] data);
}
