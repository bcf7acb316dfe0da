package com.dranero.reward.http;

import com.dranero.reward.http.simple.SimpleUrlRequest;

/**
 * The SDK's HTTP entry: builds a request, which perform() runs.
 */
public final class Kalle {
    private Kalle() {
    }

    public static SimpleUrlRequest.Api get(String url) {
        return new SimpleUrlRequest.Api(url);
    }
}
