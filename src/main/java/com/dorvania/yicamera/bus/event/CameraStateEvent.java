package com.dorvania.yicamera.bus.event;

/**
 * Posted when the camera list's view switch may have changed; the list applies it again.
 */
public class CameraStateEvent {
}
