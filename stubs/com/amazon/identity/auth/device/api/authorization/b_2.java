package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon's AuthorizeListener (sign-in SDK, not served), under the shrunk
 * name its callers use: what a request context reports an authorize request's end to.
 */
public interface b_2 {
}
