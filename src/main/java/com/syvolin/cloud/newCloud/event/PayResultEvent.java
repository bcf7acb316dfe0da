package com.syvolin.cloud.newCloud.event;

/**
 * The result of a payment made outside the paying screen (WeChat's pay answer): one of
 * AliPayTask's RESULT_* codes.
 */
public class PayResultEvent {
    private final int code;

    public PayResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
