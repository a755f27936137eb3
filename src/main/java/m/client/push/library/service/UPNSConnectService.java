/*
 * A started (not bound) service that first puts itself in the foreground with a "connecting"
 * notification. It then marks the shared UPNSJobService as running and asks it to reconnect. The
 * running flag is cleared again when the service is destroyed.
 */
package m.client.push.library.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import androidx.core.app.ServiceCompat;

import com.amc.mphr1.mphrui.R;

import util.NotificationHelper;

/**
 * Keeps the app in the foreground while the UPNS connection is made again after a doze wake-up.
 */
public class UPNSConnectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must run soon after start, or Android stops the service; notification id 1 and the
        // data-sync type are passed through ServiceCompat.
        ServiceCompat.startForeground(this, 1, NotificationHelper.build(this, R.drawable.notification, R.mipmap.ic_launcher,
                getString(R.string.app_name), getString(R.string.push_connecting), null), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        // Set before reconnectNow, so the job service already sees itself as running while it
        // reconnects.
        UPNSJobService.getInstance().setRunning(true);
        UPNSJobService.getInstance().reconnectNow(this);
        // Not recreated by the system if killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        UPNSJobService.getInstance().setRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable.
        return null;
    }
}
