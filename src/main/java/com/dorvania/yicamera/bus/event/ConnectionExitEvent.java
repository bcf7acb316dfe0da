package com.dorvania.yicamera.bus.event;

/**
 * Posted when the user leaves the add-camera flow; its open screens close. Has no fields.
 */
public class ConnectionExitEvent {
}
