package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-common): Google's Firebase services can't be had here.
 * It only keeps the application context for the Firebase messaging stand-in: the default app is the
 * running application's, as Firebase's start-up provider makes it.
 */
public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        // Initialises on demand; Firebase throws if uninitialised.
        return initializeApp(ActivityThread.currentApplication());
    }

    public Context getApplicationContext() {
        return context;
    }
}
