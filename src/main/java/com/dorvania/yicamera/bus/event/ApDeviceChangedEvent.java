package com.dorvania.yicamera.bus.event;

/**
 * Posted when the watched hotspot (AP) cameras changed; the device list rebuilds its hotspot section. Has no fields.
 */
public class ApDeviceChangedEvent {
}
