package com.syvolin.base.event;

/**
 * Posted on the RxBus when the device list has changed (a camera added, reset or bought a plan);
 * open screens close so that the user is back at the device list.
 */
public class DeviceListEvent {
}
