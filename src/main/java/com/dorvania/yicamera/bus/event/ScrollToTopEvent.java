package com.dorvania.yicamera.bus.event;

/**
 * Posted to scroll the device list back to its top. Has no fields.
 */
public class ScrollToTopEvent {
}
