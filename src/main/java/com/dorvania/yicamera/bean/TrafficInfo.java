/*
 * Plain data holder for one traffic record, with a megabyte amount and a Wi-Fi flag stored as an
 * int.
 */
package com.dorvania.yicamera.bean;

public class TrafficInfo {
    public String mId;
    public String mUid;
    public String mDid;
    public double mMB;
    public String mTime;
    public int isWifi;
}
