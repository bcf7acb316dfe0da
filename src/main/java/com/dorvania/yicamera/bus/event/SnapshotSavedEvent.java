package com.dorvania.yicamera.bus.event;

/**
 * Posted when a player has saved a snapshot of the camera's last picture, so that lists showing
 * the camera's picture can reload it: a new cover, so the device list takes it as its DeviceStatusEvent.
 */
public class SnapshotSavedEvent extends DeviceStatusEvent {
}
