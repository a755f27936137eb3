package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

import pushserver.FcmServer;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: Google's FCM servers can't be had here.
 * getToken() hands out this app's registration token (kept until deleteToken()) and makes it known to
 * the stand-in FCM server (stubs/pushserver/FcmServer), which delivers the messages sent to it.
 */
public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91" + Long.toHexString(System.nanoTime());
            prefs.edit().putString("token", token).commit();
        }
        FcmServer.register(token, context);
        // The task is already complete here, unlike FCM, whose token arrives asynchronously from
        // its servers.
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        FcmServer.unregister(prefs.getString("token", null));
        prefs.edit().remove("token").commit();
        return Tasks.forResult(null);
    }
}
