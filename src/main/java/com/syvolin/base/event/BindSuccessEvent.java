package com.syvolin.base.event;

/**
 * Posted on the RxBus when a camera has been bound to the account.
 */
public class BindSuccessEvent {
}
