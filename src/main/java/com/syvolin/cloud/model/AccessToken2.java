/*
 * Holds one token string, set only by a constructor; the no-argument form leaves it null.
 */
package com.syvolin.cloud.model;

/**
 * token
 */
public class AccessToken2 {
    private String token;

    public AccessToken2() {
    }

    public AccessToken2(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
