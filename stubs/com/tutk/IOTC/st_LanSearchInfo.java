package com.tutk.IOTC;

/** Stand-in for the TUTK IOTC SDK's LAN search result: a camera's UID and IP address. */
public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] IP = new byte[16];
}
