// Stands for the Facebook SDK's error (sign-in SDK, a plain stand-in).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
