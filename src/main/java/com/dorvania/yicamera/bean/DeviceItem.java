package com.dorvania.yicamera.bean;

/**
 * Plain holder for a device entry's path, name, URL and type.
 */
public class DeviceItem {
    public String path;
    public String name;
    public String url;
    public int type;
    /** A bind key's state: the key, its status, the camera bound with it and the binding user. */
    public String bindKey;
    public int status;
    public String uid;
    public String bindUser;
}
