package com.dorvania.yicamera.bus.event;

/**
 * Posted when the add-camera flow is done; its waiting screens close. Has no fields.
 */
public class FinishActivityEvent {
}
