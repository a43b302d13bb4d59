// Stand-in for Google Sign-In (no sign-in service here): getClient gives a client whose sign-in
// Intent names ACTION_SIGN_IN and carries the requested server client id (EXTRA_SERVER_CLIENT_ID);
// whatever answers it puts back EXTRA_ACCOUNT_ID and EXTRA_SERVER_AUTH_CODE in the result Intent,
// which getSignedInAccountFromIntent reads. No result or no account id means sign-in was cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.stub.SERVER_CLIENT_ID";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.stub.ACCOUNT_ID";
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.api.signin.stub.SERVER_AUTH_CODE";

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * The context is ignored here, so nothing connects to Play services; the real getClient builds
     * its client against that context.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (accountId == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        String serverAuthCode = data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        return new Task<>(new GoogleSignInAccount(accountId, serverAuthCode), null);
    }
}
