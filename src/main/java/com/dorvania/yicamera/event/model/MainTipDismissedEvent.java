package com.dorvania.yicamera.event.model;

/**
 * Posted when the main screen's tip is dismissed. Has no fields.
 */
public class MainTipDismissedEvent {
}
