/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. An ad error as the SDK reports it.
 */
package com.bytedance.msdk.api;

public class AdError {
    /** The code this stand-in reports when it has no ad to give. */
    public static final int ERROR_CODE_NO_AD = 20005;

    public final int code;
    public final String message;
    public final String thirdSdkErrorMessage;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
        this.thirdSdkErrorMessage = "";
    }

    static AdError noFill() {
        return new AdError(ERROR_CODE_NO_AD, "no fill");
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
