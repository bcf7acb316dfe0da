/*
 * Carries one finished HTTP exchange from the io thread to the main thread: success flag, status
 * code (-1 for no response), body bytes, parser and callback.
 */
package com.dorvania.yicamera.mihome;

class ResponseHolder {
    final MiHomeRemoteApi api;
    boolean success;
    int code;
    byte[] body;
    MiHomeRemoteApi.ResponseParser parser;
    Callback2 callback;

    public ResponseHolder(MiHomeRemoteApi api, boolean success, int code, byte[] body,
                          MiHomeRemoteApi.ResponseParser parser, Callback2 callback) {
        this.api = api;
        this.success = success;
        this.code = code;
        this.body = body;
        this.parser = parser;
        this.callback = callback;
    }
}
