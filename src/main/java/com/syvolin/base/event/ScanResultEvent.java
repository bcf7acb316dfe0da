package com.syvolin.base.event;

/**
 * Posted on the RxBus with the text of a scanned QR code, for the web page that asked for it.
 */
public class ScanResultEvent {
    public final String result;

    public ScanResultEvent(String result) {
        this.result = result;
    }
}
