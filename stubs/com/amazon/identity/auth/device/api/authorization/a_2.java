package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon's AuthorizationManager (sign-in SDK, not served), under the shrunk
 * names its callers use: a(request) is authorize. No Amazon sign-in page can be had here, so a
 * request opens nothing and its listener is never answered, as when the user leaves the page.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(AuthorizeRequest request) {
    }
}
