package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon's ProfileScope (sign-in SDK, not served), under the shrunk names
 * its callers use: a() the profile scope, c() the user id scope.
 */
public final class k {
    private k() {
    }

    public static Scope a() {
        return new Scope("profile", null);
    }

    public static Scope c() {
        return new Scope("profile:user_id", null);
    }
}
