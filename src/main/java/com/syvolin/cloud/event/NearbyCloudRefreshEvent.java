package com.syvolin.cloud.event;

/**
 * Posted on RxBus to have the device list ask again for the seven-day cloud notice.
 */
public class NearbyCloudRefreshEvent {
}
