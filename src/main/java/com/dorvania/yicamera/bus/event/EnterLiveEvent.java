package com.dorvania.yicamera.bus.event;

/**
 * Posted when a camera is opened from the device list into live view. Has no fields.
 */
public class EnterLiveEvent {
}
