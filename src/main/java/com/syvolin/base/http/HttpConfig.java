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

    /**
     * The key the modules sign their queries with: the user's "token&token_secret" that a request
     * set with setToken, else the secret given at start.
     */
    public String getSecret() {
        return token == null ? secret : token;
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
