package com.dorvania.yicamera.event;

import com.dorvania.yicamera.bus.event.AlertRefreshEvent;

/**
 * Posted on the bus when alerts were synced, deleted or changed, so alert lists reload: the
 * player's alert list takes it as its AlertRefreshEvent. Has no fields.
 */
public class AlertChangedEvent extends AlertRefreshEvent {
}
