package com.dorvania.yicamera.bus.event;

/**
 * Posted when a player has saved a snapshot of the camera's last picture, so that lists showing
 * the camera's picture can reload it. Has no fields.
 */
public class SnapshotSavedEvent {
}
