package com.dorvania.yicamera.bus.event;

/**
 * Posted to close the open camera players. Has no fields.
 */
public class ClosePlayerEvent {
}
