package com.dorvania.yicamera.bus.event;

/**
 * Published to stop the live previews playing in the device list. Has no fields.
 */
public class PausePreviewEvent {
}
