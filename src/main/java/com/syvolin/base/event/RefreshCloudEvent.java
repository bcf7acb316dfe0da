package com.syvolin.base.event;

/**
 * Posted on the RxBus when a picture or video has been saved, so that lists of them reload.
 */
public class RefreshCloudEvent {
}
