package com.dorvania.yicamera.bus.event;

/**
 * Posted when the network answers again or a service fails; the camera list shows or hides its
 * no-network bar from it.
 */
public class NetworkEvent {
    private final boolean connected;

    public NetworkEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
