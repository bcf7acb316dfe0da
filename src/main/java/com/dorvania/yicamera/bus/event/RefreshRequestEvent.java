package com.dorvania.yicamera.bus.event;

/**
 * Published to ask the device list to reload its cameras and share invitations. Has no fields.
 */
public class RefreshRequestEvent {
}
