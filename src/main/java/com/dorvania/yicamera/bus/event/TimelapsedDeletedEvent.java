package com.dorvania.yicamera.bus.event;

/**
 * Posted when a time-lapse video was deleted from its player, so that the time-lapse list drops
 * it. Has no fields.
 */
public class TimelapsedDeletedEvent {
}
