package com.dorvania.yicamera.bus.event;

/**
 * Posted to leave the hotspot live view and the hotspot connection screen behind it. Has no
 * fields.
 */
public class QuitPlayEvent {
}
