package com.ad.adManager;

/**
 * Why an ad request failed: the code the loaders and reporters pass on (for example -101 when ads
 * are not set up yet, -302 on a timeout) and its message.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
