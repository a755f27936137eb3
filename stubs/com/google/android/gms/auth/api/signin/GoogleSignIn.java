package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth, not served): the client for the app's options
 * and the account that the sign-in screen (SignInHubActivity) returns.
 */
public final class GoogleSignIn {
    /** The status of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(SignInHubActivity.EXTRA_ACCOUNT);
        return account != null ? Tasks.forResult(account) : Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
