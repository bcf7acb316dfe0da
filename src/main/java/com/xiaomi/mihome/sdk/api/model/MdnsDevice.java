/*
 * Plain holder of five strings for one discovered device, with no behaviour.
 */
package com.xiaomi.mihome.sdk.api.model;

/**
 * Mdns协议局域网发现设备类
 */
public class MdnsDevice {
    public String mMac;
    public String mName;
    public String mIp;
    public String mModel;
    public String mDid;
}
