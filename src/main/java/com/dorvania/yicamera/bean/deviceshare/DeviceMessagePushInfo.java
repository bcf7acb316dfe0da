package com.dorvania.yicamera.bean.deviceshare;

import java.io.Serializable;

/**
 * A pushed message about a camera, handed to the notice screen: its type is "share" for a share
 * invitation or "login" for a sign-in on another phone.
 */
public class DeviceMessagePushInfo implements Serializable {
    private String type;

    public String getType() {
        return type;
    }
}
