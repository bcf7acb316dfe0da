package com.dorvania.yicamera.bus.event;

/**
 * Published when the device list changed; the device list rebuilds its rows. Has no fields.
 */
public class DeviceListRefreshedEvent {
}
