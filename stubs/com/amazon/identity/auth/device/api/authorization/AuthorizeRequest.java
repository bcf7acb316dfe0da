package com.amazon.identity.auth.device.api.authorization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Login with Amazon's AuthorizeRequest (sign-in SDK, not served): its scopes, grant
 * type and PKCE code challenge; a_2 is its Builder under the shrunk names its callers use.
 */
public class AuthorizeRequest {
    public enum GrantType {
        ACCESS_TOKEN, AUTHORIZATION_CODE
    }

    final com.amazon.identity.auth.device.api.workflow.a_2 context;
    final List<Scope> scopes = new ArrayList<>();
    GrantType grantType = GrantType.ACCESS_TOKEN;
    String codeChallenge;
    String codeChallengeMethod;

    AuthorizeRequest(com.amazon.identity.auth.device.api.workflow.a_2 context) {
        this.context = context;
    }

    public static class a_2 {
        private final AuthorizeRequest request;

        public a_2(com.amazon.identity.auth.device.api.workflow.a_2 context) {
            request = new AuthorizeRequest(context);
        }

        /** addScopes */
        public a_2 a(Scope... scopes) {
            request.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        /** forGrantType */
        public a_2 a(GrantType grantType) {
            request.grantType = grantType;
            return this;
        }

        /** withProofKeyParameters */
        public a_2 a(String codeChallenge, String codeChallengeMethod) {
            request.codeChallenge = codeChallenge;
            request.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        /** build */
        public AuthorizeRequest a() {
            return request;
        }
    }
}
