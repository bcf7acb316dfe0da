package com.dorvania.yicamera.bean;

/**
 * Plain holder for a device entry's path, name, URL and type.
 */
public class DeviceItem {
    public String path;
    public String name;
    public String url;
    public int type;
}
