/*
 * A service used only within this process. Its binder returns the service object itself, so
 * AsmLibActivity can store the current request handler in callback and read it back when an
 * activity result arrives.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zennelor.nexsign.client.uaf.asm.handlers.TaskListener;

import java.util.Objects;

public class AsmService extends Service {
    private static final String TAG = "AsmService";
    private final IBinder binder = new AsmServiceBinder();
    /**
     * Written by AsmLibActivity on a worker thread when the handler is created, and read on the
     * main thread when request 19 finishes.
     */
    TaskListener callback = null;

    public final class AsmServiceBinder extends Binder {
        public AsmService getService() {
            return AsmService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Objects.toString(intent);
        super.onStartCommand(intent, flags, startId);
        // Asks the system to restart the service and redeliver the last intent if its process is
        // killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Objects.toString(intent);
        return binder;
    }
}
