package com.dorvania.yicamera.bus.event;

/**
 * Posted after the user dragged cameras into a new order and it was saved. Has no fields.
 */
public class DeviceOrderChangedEvent {
}
