package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth, not served): the sign-in screen's intent, the
 * sign-out and the revoke of the account kept in the served sign-in Storage.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_OPTIONS, options);
    }

    public Task<Void> signOut() {
        // Only the local Storage is cleared; no server is reached.
        Storage.getInstance(context).clear();
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        Storage storage = Storage.getInstance(context);
        if (storage.getSavedDefaultGoogleSignInAccount() == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // Revoking, like signing out, only clears the local Storage.
        storage.clear();
        return Tasks.forResult(null);
    }
}
