package com.dorvania.yicamera.bus.event;

/**
 * Posted when a refresh of the camera list starts or ends elsewhere; the list's pull header
 * follows it.
 */
public class HeaderRefreshEvent {
    private final boolean refreshing;

    public HeaderRefreshEvent(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
