package com.dorvania.yicamera.bus.event;

/**
 * Posted by the camera list when it shows its no-network bar.
 */
public class NoNetworkEvent {
    private final boolean noNetwork;

    public NoNetworkEvent(boolean noNetwork) {
        this.noNetwork = noNetwork;
    }

    public boolean isNoNetwork() {
        return noNetwork;
    }
}
