/*
 * Starts the Naver authentication as soon as the activity is created, through an anonymous
 * callback that forwards each of the three outcomes unchanged and then finishes the screen.
 */
package com.melvirio.mcare.framework.auth.social.naver;

import android.app.Activity;
import android.os.Bundle;

import app.login.NaverLoginCallback;
import naverlogin.NaverIdLogin;

/**
 * Runs the Naver log-in and reports its end to the static loginCallback, then closes.
 */
public class NaverLoginActivity extends Activity {
    /**
     * Must be assigned before this activity is launched, because it is read when authentication
     * ends rather than when it starts.
     */
    public static NaverLoginCallback loginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity passes itself as the context, and finish() follows every forward, so the
        // screen closes on success, failure and error alike.
        NaverIdLogin.INSTANCE.authenticate(this, new NaverLoginCallback() {
            @Override
            public void onSuccess() {
                loginCallback.onSuccess();
                finish();
            }

            @Override
            public void onFailure(int httpStatus, String message) {
                loginCallback.onFailure(httpStatus, message);
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                loginCallback.onError(errorCode, message);
                finish();
            }
        });
    }
}
