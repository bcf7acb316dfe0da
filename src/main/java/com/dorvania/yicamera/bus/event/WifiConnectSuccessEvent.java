package com.dorvania.yicamera.bus.event;

/**
 * Posted when the phone has joined the camera's hotspot; the hotspot pairing goes on. Has no fields.
 */
public class WifiConnectSuccessEvent {
}
