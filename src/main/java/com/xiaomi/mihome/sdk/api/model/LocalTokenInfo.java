/*
 * Holds a did and token pair in two public strings, unset until assigned.
 */
package com.xiaomi.mihome.sdk.api.model;

/**
 * 局域网内设备token信息类
 *
 */
public class LocalTokenInfo {
    public LocalTokenInfo() {
    }

    /**
     * 设备的did
     */
    public String mDid;
    /**
     * 设备token
     */
    public String mToken;
}
