package com.dorvania.yicamera.bean;

/** A camera of a subscription: its uid and the name it was bound under. */
public class OrderDevice {
    public String uid;
    public String name;
}
