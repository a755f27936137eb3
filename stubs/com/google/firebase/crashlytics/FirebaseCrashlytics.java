package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (not served): a recorded exception goes to the device log
 * under the tag "Crashlytics" instead of the crash-report service.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        // Logged only; Crashlytics reports it.
        Log.w("Crashlytics", "recorded exception", throwable);
    }
}
