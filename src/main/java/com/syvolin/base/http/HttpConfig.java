package com.syvolin.base.http;

/**
 * Keys and the user's token that the modules' HTTP clients sign their requests with.
 */
public class HttpConfig {
    private String accessKey;
    private String secretKey;
    private String secret;
    private String appId;
    private String appKey;
    private String token;

    public HttpConfig(String accessKey, String secretKey, String secret, String appId, String appKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.secret = secret;
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
