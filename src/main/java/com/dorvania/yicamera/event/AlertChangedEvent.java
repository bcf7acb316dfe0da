package com.dorvania.yicamera.event;

/**
 * Posted on the bus when alerts were deleted or changed, so alert lists reload. Has no fields.
 */
public class AlertChangedEvent {
}
