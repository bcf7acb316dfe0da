package com.dorvania.yicamera.bus.event;

/**
 * Posted when a flow is done (adding a camera, binding a phone number); its waiting screens close.
 * Has no fields.
 */
public class FinishActivityEvent {
}
