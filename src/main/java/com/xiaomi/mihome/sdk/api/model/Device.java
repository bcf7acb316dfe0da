/*
 * Plain data holder for one device's identity, location, network and state fields, filled in by
 * callers through its public fields. Only toString adds behaviour, flattening the fields into one
 * debug line.
 */
package com.xiaomi.mihome.sdk.api.model;

import org.json.JSONObject;

/**
 * 设备信息类
 */
public class Device {
    /**
     * 设备的did
     */
    public String mDid;
    /**
     * 设备的Token
     */
    public String mToken;
    /**
     * 家庭的经纬度
     */
    public double mLatitude;
    /**
     * Read together with mLatitude as one coordinate pair; both default to 0.0 when never set.
     */
    public double mLongitude;
    /**
     * 设备名称
     */
    public String mName;
    /**
     * 设备型号
     */
    public String mModel;
    /**
     * 设备局域网ip
     */
    public String mLocalIp;
    /**
     * 设备产品ID
     */
    public String mProductId;
    /**
     * 设备mac/bssid地址
     */
    public String mMac;
    /**
     * 设备ssid
     */
    public String mSsid;
    /**
     * 设备是否在线
     */
    public boolean mIsOnline;
    /**
     * 设备是否已绑定
     */
    public boolean mIsBinded;
    /**
     * 设备是否为分享给用户
     */
    public boolean mIsShared;
    /**
     * 子设备的父DID
     */
    public String mParentDid;
    /**
     * 子设备的父Model
     */
    public String mParentModel;

    /**
     * 设备的信号强度
     */
    public int mRssi;

    /**
     * 设备额外信息
     */
    public JSONObject mExtra;

    @Override
    public String toString() {
        // Builds one space-separated "key:value" line. It covers every field except mExtra. A null
        // string field prints as "null", and the booleans print as true or false.
        StringBuilder sb=new StringBuilder();
        sb.append("did:").append(mDid)
        .append(" token:").append(mToken)
        .append(" latitude:").append(mLatitude)
        .append(" longitude:").append(mLongitude)
        .append(" name:").append(mName)
        .append(" model:").append(mModel)
        .append(" localIp:").append(mLocalIp)
        .append(" productId:").append(mProductId)
        .append(" mac:").append(mMac)
        .append(" mSsid:").append(mSsid)
        .append(" isOnline:").append(mIsOnline)
        .append(" isBinded:").append(mIsBinded)
        .append( " isShared:").append(mIsShared)
        .append(" parentDid:").append(mParentDid)
        .append(" parentModel:").append(mParentModel)
        .append(" mRssi:").append(mRssi);
        return sb.toString();
    }


}
