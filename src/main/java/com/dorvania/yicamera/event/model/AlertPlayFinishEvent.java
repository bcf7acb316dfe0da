package com.dorvania.yicamera.event.model;

/**
 * Posted when the alert video player closes. Has no fields.
 */
public class AlertPlayFinishEvent {
}
