package com.dorvania.yicamera.bean;

/**
 * A camera's settings as the cloud keeps them; motionDetectSwitch is "1" when motion detection is
 * on.
 */
public class DeviceStatusBean {
    public String motionDetectSwitch;
}
