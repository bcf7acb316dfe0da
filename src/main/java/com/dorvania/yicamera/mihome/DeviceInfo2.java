/*
 * Plain data holder for one device as listed by the cloud API, with public fields set directly by
 * whatever parses it. The toString output is for logging; it leaves out deviceKey, deviceSecret
 * and extraInfo.
 */
package com.dorvania.yicamera.mihome;

import org.json.JSONObject;

public class DeviceInfo2
{
    public String did; // device id
    public String token; // device token
    public double latitude;
    public double longitude;
    public String name; // device name
    public String model; // device model
    public String localIp;
    public String productId;
    public String mac;
    public String ssid;
    public boolean isOnline;
    public boolean isBinded;
    public boolean isShared;
    public String deviceKey;
    public String deviceSecret;
    public String parentDid;
    public String parentModel;
    public int rssi;
    /**
     * Raw JSON extras kept as received; it is not printed by toString.
     */
    public JSONObject extraInfo;

    @Override
    public String toString()
    {
        return "did:" + did + " token:" + token + " latitude:" + latitude + " longitude:" + longitude + " name:" + name + " model:" + model
                + " localIp:" + localIp + " productId:" + productId + " mac:" + mac + " mSsid:" + ssid + " isOnline:" + isOnline
                + " isBinded:" + isBinded + " isShared:" + isShared + " parentDid:" + parentDid + " parentModel:" + parentModel + " mRssi:" + rssi;
    }
}
