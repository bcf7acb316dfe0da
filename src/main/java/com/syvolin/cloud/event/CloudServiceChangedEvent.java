package com.syvolin.cloud.event;

/**
 * Posted on RxBus when the user's cloud services or a camera's binding to one changed, so the
 * device list asks the server for the cloud state again.
 */
public class CloudServiceChangedEvent {
}
