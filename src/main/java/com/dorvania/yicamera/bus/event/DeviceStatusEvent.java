package com.dorvania.yicamera.bus.event;

/**
 * Published when a camera's state, cover or cloud info changed; the device list redraws its rows. Has no fields.
 */
public class DeviceStatusEvent {
}
