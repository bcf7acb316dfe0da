/*
 * Holds a response's code, message and ad info data, readable only through getters; nothing here
 * sets the fields.
 */
package com.dranero.reward.bean;

/**
 * The answer to an activity-position request.
 */
public class CommonADInfoBean {
    private int code;
    private String message;
    private ADInfoBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ADInfoBean getData() {
        return data;
    }
}
