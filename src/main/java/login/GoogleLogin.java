/*
 * Google sign-in on behalf of the page. The constructor builds a sign-in client from the
 * registered GoogleConfig and records itself as instance. startLogin launches the sign-in screen,
 * and onActivityResult turns the returned account into id, name and email for the callback. logout
 * and disconnect report the completion of sign-out or access revocation. All operations share one
 * results map, so keys from an earlier call remain in later callbacks.
 */
package login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import app.login.BaseLoginHandler;
import googlelogin.GoogleConfig;
import sns.SignupType;
import sns.SnsCallback;
import sns.SnsKey;
import sns.SnsResult;

/**
 * Google log-in through Google Sign-In. The sign-in screen answers to the activity with request
 * code 900912, which hands the result to the last handler made (instance).
 */
public class GoogleLogin extends BaseLoginHandler {
    public static final int REQUEST_CODE = 900912;
    public static GoogleLogin instance;

    private final Map<SnsKey, String> results = new HashMap<>();
    private final GoogleSignInClient client;

    public GoogleLogin(Activity activity, SnsCallback callback) {
        super(activity, callback);
        // getConfig must return a GoogleConfig for GOOGLE; otherwise the cast fails, or
        // getClientId throws on null.
        GoogleConfig config = (GoogleConfig) getConfig(SignupType.GOOGLE);
        // Always asks for an ID token for the configured client id; the email is requested only
        // when the config says so.
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(config.getClientId());
        if (config.isRequestEmail()) {
            options.requestEmail();
        }
        client = GoogleSignIn.getClient(activity, options.build());
        instance = this;
    }

    public void startLogin(String functionName) {
        results.put(SnsKey.FUNCTION_NAME, functionName);
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // getResult throws ApiException when sign-in did not succeed, and that case takes the
            // failure branch with the exception's message.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            results.put(SnsKey.ID, account.getId());
            results.put(SnsKey.NAME, account.getDisplayName());
            results.put(SnsKey.EMAIL, account.getEmail());
            callback.onResult(SignupType.GOOGLE, SnsResult.SUCCESS, results);
        } catch (ApiException e) {
            results.put(SnsKey.RESULT, e.getMessage());
            callback.onResult(SignupType.GOOGLE, SnsResult.FAILURE, results);
        }
    }

    public void logout(String functionName) {
        results.put(SnsKey.FUNCTION_NAME, functionName);
        report(client.signOut());
    }

    public void disconnect(String functionName) {
        results.put(SnsKey.FUNCTION_NAME, functionName);
        report(client.revokeAccess());
    }

    private void report(Task<Void> task) {
        // Binding the listener to the activity makes Play services drop it when the activity
        // stops.
        task.addOnCompleteListener(activity, done -> {
            if (done.isSuccessful()) {
                callback.onResult(SignupType.GOOGLE, SnsResult.SUCCESS, results);
            } else {
                // String.valueOf yields "null" if the task failed without an exception.
                results.put(SnsKey.RESULT, String.valueOf(done.getException()));
                callback.onResult(SignupType.GOOGLE, SnsResult.FAILURE, results);
            }
        });
    }
}
