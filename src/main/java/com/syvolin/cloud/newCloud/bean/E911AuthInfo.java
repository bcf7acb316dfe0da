package com.syvolin.cloud.newCloud.bean;

/**
 * The server's answer to authorising E911 for the user: the web page where the user grants it.
 */
public class E911AuthInfo {
    private String authorizeUrl;

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }
}
