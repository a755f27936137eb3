package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-common): Google's Firebase services can't be had here.
 * It only keeps the application context for the Firebase messaging stand-in; like Firebase's start-up
 * provider, it takes the running application when nothing initialised it.
 */
public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        return instance != null ? instance : initializeApp(ActivityThread.currentApplication());
    }

    public Context getApplicationContext() {
        return context;
    }
}
