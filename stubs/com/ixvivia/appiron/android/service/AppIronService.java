package com.ixvivia.appiron.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the AppIron SDK's bound service: it hands out its binder and does nothing else.
 */
public class AppIronService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IAppIronService.Stub() {
        };
    }
}
