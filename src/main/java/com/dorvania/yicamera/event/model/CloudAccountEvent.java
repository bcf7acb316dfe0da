package com.dorvania.yicamera.event.model;

/**
 * Posted when the cloud account of a newly bound camera is ready; carries that camera's uid.
 */
public class CloudAccountEvent {
    private final String account;

    public CloudAccountEvent(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
