// Stands for the Xiaomi account OAuth SDK's failed-authorization error (a sign-in SDK, not served).
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
