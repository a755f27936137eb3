package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import snsstub.TestAccount;

/**
 * Stand-in for Google Sign-In's screen (play-services-auth, not served): the user signs in as
 * snsstub.TestAccount (with the email only when the options ask for it), or cancels when
 * TestAccount.cancel is set.
 */
public class SignInHubActivity extends Activity {
    static final String EXTRA_OPTIONS = "config";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        if (TestAccount.cancel || options == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                // The account always lists no granted scopes and expires one hour from now,
                // whatever the options request.
                JSONObject json = new JSONObject().put("id", TestAccount.id).put("displayName", TestAccount.name)
                        .put("obfuscatedIdentifier", TestAccount.id).put("grantedScopes", new JSONArray())
                        .put("expirationTime", System.currentTimeMillis() / 1000 + 3600);
                if (options.getScopes().contains(new Scope("email"))) {
                    json.put("email", TestAccount.email);
                }
                GoogleSignInAccount account = GoogleSignInAccount.zab(json.toString());
                Storage.getInstance(this).saveDefaultGoogleSignInAccount(account, options);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
