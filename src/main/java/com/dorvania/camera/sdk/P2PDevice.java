package com.dorvania.camera.sdk;

/**
 * Plain holder for connection credentials. No field is validated here.
 */
public class P2PDevice {
    public int type;
    public String uid;
    public String pwd;
    public boolean isEncrypted;
}
