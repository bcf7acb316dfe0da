package com.dorvania.yicamera.bus.event;

/**
 * Posted when the live view of a camera reached on its own hotspot closes: the hotspot connection
 * then tells the camera to stop sending its stream. Has no fields.
 */
public class CloseCameraEvent {
}
