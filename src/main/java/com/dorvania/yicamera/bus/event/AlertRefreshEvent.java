package com.dorvania.yicamera.bus.event;

/**
 * Published to ask an alert list to load its alerts again. Has no fields.
 */
public class AlertRefreshEvent {
}
