package com.xiaomi.mihome.sdk.api.model;

/**
 * 局域网发现设备
 */
public class LocalDevice {
    /**
     * 设备的ip地址
     */
    public String mIp;
    /**
     * 设备的did
     */
    public long mDid;
    /**
     * 设备的Token
     */
    public String mToken;
    /**
     * 设备的广播数据
     */
    public String mData;
}
