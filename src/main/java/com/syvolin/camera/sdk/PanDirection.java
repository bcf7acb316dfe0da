package com.syvolin.camera.sdk;

/**
 * The ways a pan/tilt camera can be turned, with the code sendPanDirection takes.
 */
public enum PanDirection {
    PTZ_DIRECTION_LEFT(1), PTZ_DIRECTION_RIGHT(2), PTZ_DIRECTION_UP(3), PTZ_DIRECTION_DOWN(4);

    private final int directionCode;

    PanDirection(int directionCode) {
        this.directionCode = directionCode;
    }

    public int getDirectionCode() {
        return directionCode;
    }
}
