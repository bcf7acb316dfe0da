package com.dorvania.yicamera.bus.event;

/**
 * Posted when a camera's connection state changed. Has no fields.
 */
public class DeviceStateChangedEvent {
}
