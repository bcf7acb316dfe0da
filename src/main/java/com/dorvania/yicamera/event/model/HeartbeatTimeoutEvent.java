package com.dorvania.yicamera.event.model;

/**
 * Posted when the camera's hotspot connection misses its heartbeat. Has no fields.
 */
public class HeartbeatTimeoutEvent {
}
