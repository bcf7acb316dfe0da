package com.dorvania.yicamera.bus.event;

/**
 * Posted when the phone's network connection changes; an open player reconnects its camera.
 * Has no fields.
 */
public class ConnectionChangedEvent {
}
