package com.syvolin.base.event;

/**
 * Posted on the RxBus when the user must be signed out; type tells why (for example 2 when the
 * server says the token expired).
 */
public class LogoutEvent {
    public final int type;

    public LogoutEvent(int type) {
        this.type = type;
    }
}
