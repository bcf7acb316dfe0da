package com.dorvania.yicamera.bus.event;

/**
 * Posted after a camera's abilities changed. Has no fields.
 */
public class AbilityUpdateEvent {
}
