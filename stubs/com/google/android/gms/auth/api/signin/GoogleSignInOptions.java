// Stand-in for Google Sign-In: what a sign-in asks for. Only the server client id (for a server
// auth code) is kept; requested scopes are accepted but nothing checks them here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    /** Read by GoogleSignInClient; null when no server auth code was requested. */
    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            // Unlike the real builder, an empty or a second, different client id is accepted here
            // instead of throwing.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
