package com.dorvania.yicamera.bus.event;

/**
 * Posted after a camera's info was updated. Has no fields.
 */
public class DeviceInfoUpdatedEvent {
}
