package com.dorvania.yicamera.event.player;

/**
 * Posted when the camera player is left with back. Has no fields.
 */
public class PlayerExitEvent {
}
