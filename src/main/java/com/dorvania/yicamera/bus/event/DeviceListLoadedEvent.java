package com.dorvania.yicamera.bus.event;

/**
 * Published after the device list was loaded from the server; the device list rebuilds all its rows. Has no fields.
 */
public class DeviceListLoadedEvent {
}
