package com.dorvania.yicamera.bus.event;

/**
 * Posted while the device list scrolls: whether it has scrolled 1000 px or more from its top.
 */
public class HomeListScrollEvent {
    public final boolean scrolledFar;

    public HomeListScrollEvent(boolean scrolledFar) {
        this.scrolledFar = scrolledFar;
    }
}
