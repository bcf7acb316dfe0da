package com.dorvania.yicamera.bus.event;

/**
 * Posted after a camera setting changed. Has no fields.
 */
public class DeviceSettingChangedEvent {
}
