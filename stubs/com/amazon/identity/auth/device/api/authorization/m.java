package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

/**
 * Stand-in for Login with Amazon's ScopeFactory (sign-in SDK, not served), under the shrunk names
 * its callers use: a(name) and a(name, data) make a scope.
 */
public final class m {
    private m() {
    }

    public static Scope a(String name) {
        return new Scope(name, null);
    }

    public static Scope a(String name, JSONObject data) {
        return new Scope(name, data);
    }
}
