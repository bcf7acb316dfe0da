package com.syvolin.cloud.event;

/**
 * Posted on RxBus once the cameras' cloud state has been read again from the server.
 */
public class CloudDeviceListUpdatedEvent {
}
