package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver: schedules through the platform's
 * JobScheduler instead of Google Play services.
 */
public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
