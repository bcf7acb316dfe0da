package com.dranero.reward.bean;

/**
 * The answer to the SDK's init request.
 */
public class InitAdBean {
    private int code;
    private String message;
    private InitBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public InitBean getData() {
        return data;
    }
}
