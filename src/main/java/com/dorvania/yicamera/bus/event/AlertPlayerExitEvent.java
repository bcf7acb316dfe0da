package com.dorvania.yicamera.bus.event;

/**
 * Posted when the alert player closes. Has no fields.
 */
public class AlertPlayerExitEvent {
}
