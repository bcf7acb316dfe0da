package com.dorvania.yicamera.event.model;

/**
 * Posted when a device of a list is picked; carries its index.
 */
public class DeviceSelectEvent {
    public final int index;

    public DeviceSelectEvent(int index) {
        this.index = index;
    }
}
