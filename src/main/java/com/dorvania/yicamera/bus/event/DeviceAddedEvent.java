package com.dorvania.yicamera.bus.event;

/**
 * Posted when a camera was added to the account over its hotspot. Has no fields.
 */
public class DeviceAddedEvent {
}
