/*
 * Controls the lifetime of the UPNS push connection from system and app broadcasts. Boot, package
 * replacement and explicit START requests open the connection through UPNSJobService and schedule
 * a recurring FirebaseJobDispatcher job tagged UPNS. STOP disconnects and cancels every job;
 * screen events and RESTART requests reconnect, and RESTART can also trigger reallocation. An
 * encrypted UPNS_STOP flag keeps the stopped state across broadcasts: it is read once at the start
 * of each onReceive, set by STOP and cleared after scheduling. The static dispatcher also marks,
 * within the process, that scheduling has happened.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import app.logging.Logger;
import common.PushConfig;
import common.PushTimeouts;

import push.PushHandler;
import push.util.PushUtils;

import m.client.push.library.service.UPNSJobService;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ServiceHandleReceiver extends BroadcastReceiver {

    /**
     * Static because a new receiver instance handles each broadcast; it stays null until a start
     * path creates it, and STOP resets it to null, which makes later RESTART requests return
     * early.
     */
    private static FirebaseJobDispatcher jobDispatcher;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushConfig config = PushHandler.getInstance().getConfig(context);
        // Read once here, so writes to UPNS_STOP later in the same call, such as in the GCM block
        // below, affect only later broadcasts.
        boolean isStop = PushUtils.getBooleanSetting("UPNS_STOP", context, false);
        Logger.warning(intent.getStringExtra("LOCAL_BROADCAST"));
        try {
            Logger.info(intent.getAction());
        } catch (Exception e) {
        }

        /* pushType GCM 으로 변경시 ServiceHandleReceiver action 처리 */
        if (config == null || TextUtils.isEmpty(config.getServiceType()) || config.getServiceType().equals("GCM")) {
            // A null config makes the getServiceType log call throw before the flag is written, so
            // UPNS_STOP is set here only when a config exists with an empty or GCM service type;
            // only STOP is handled in this block, and every other action falls through to the
            // handling below.
            try {
                Logger.info(config == null ? "info null" : "info : not null");
                Logger.info(config.getServiceType());
                PushUtils.setEncryptedBoolean("UPNS_STOP", true, context);
            } catch (Exception e) {
            }

            // Stopping in GCM mode matches the general STOP branch: drop the MQTT connection,
            // cancel all jobs, clear the dispatcher and store the stopped flag.
            if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")) {
                Logger.info("[ServiceHandleReceiver] Stop Intent received!");

                //service종료
                try {
                    UPNSJobService.disconnect();
                } catch (MqttException e1) {
                    e1.printStackTrace();
                }

                // cancelAll needs a dispatcher even when none was created in this process, so one
                // is built just to cancel jobs scheduled earlier.
                if (jobDispatcher == null) {
                    Logger.trace("stop");
                    jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                }

                jobDispatcher.cancelAll();
                jobDispatcher = null;

                PushUtils.setEncryptedBoolean("UPNS_STOP", true, context);
                return;
            }

        }

        String action = PushTimeouts.defaultTag;
        int restartInterval = PushTimeouts.defaultRetryInterval;
        try {
            // Falls back to PushTimeouts.defaultRetryInterval when config is null or the string is
            // not an integer.
            restartInterval = Integer.parseInt(config.getRestartIntervalString());
        } catch (Exception e) {

        }
        // The job may run anywhere in a 60-second window after the interval; for example "300"
        // gives a window of 300 to 360 seconds.
        int maxRestartInterval = restartInterval + 60;

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Logger.logDebug("ServiceHandleReceiver", "[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");

            /* service stop 상태 체크 */
            if (isStop) {
                // A stopped service stays stopped across reboot and app update.
                return;
            }
            UPNSJobService.getInstance().actionStart(context, intent);

            // Existing jobs are cancelled before scheduling, and setReplaceCurrent also replaces a
            // pending job with the same UPNS tag.
            if (jobDispatcher != null) {
                jobDispatcher.cancelAll();
            } else {
                jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }
            Bundle bundle = new Bundle();
            // The boot job carries ACTION=.START_PUSHSERVICE as an extra; the START path schedules
            // the same job without extras.
            bundle.putString("ACTION", ".START_PUSHSERVICE");

            Job myJob = jobDispatcher.newJobBuilder()
                    .setTag("UPNS")
                    .setRecurring(true)
                    .setService(UPNSJobService.class)
                    .setLifetime(2)
                    .setTrigger(Trigger.executionWindow(restartInterval, maxRestartInterval))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(2, 4)
                    .setExtras(bundle)
                    .build();
            jobDispatcher.mustSchedule(myJob);

            // The stopped flag is cleared only after mustSchedule has returned.
            PushUtils.setEncryptedBoolean("UPNS_STOP", false, context);


            Logger.info("restart interval : " + restartInterval);
            Logger.info("max restart interval : " + maxRestartInterval);
            return;
        }

        // Screen and unlock events only reconnect, and only while not stopped; they schedule
        // nothing.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (isStop) {
                Logger.trace("service stop");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("ACTION", ".RESTART_PUSHSERVICE");
            UPNSJobService.getInstance().reconnectNow(context);
        } else if (intent.getAction().equals(context.getPackageName() + ".START_PUSHSERVICE")) {
            UPNSJobService.getInstance().reconnectNow(context);

            if (jobDispatcher != null) {
                jobDispatcher.cancelAll();
            } else {
                jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }
            Job myJob = jobDispatcher.newJobBuilder()
                    .setTag("UPNS")
                    .setRecurring(true)
                    .setLifetime(2)
                    .setService(UPNSJobService.class)
                    .setTrigger(Trigger.executionWindow(restartInterval, maxRestartInterval))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(2, 4)
                    .build();
            jobDispatcher.mustSchedule(myJob);

            Logger.info("restart interval : " + restartInterval);
            Logger.info("max restart interval : " + maxRestartInterval);
            PushUtils.setEncryptedBoolean("UPNS_STOP", false, context);
            return;
        } else if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")) {
            Logger.info("[ServiceHandleReceiver] Stop Intent received!");

            try {
                UPNSJobService.disconnect();
                Logger.info("UPNSJobSerive stop");
            } catch (MqttException e1) {
                e1.printStackTrace();
            }

            if (jobDispatcher == null) {
                Logger.trace("stop");
                jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }
            jobDispatcher.cancelAll();
            jobDispatcher = null;

            Logger.info(".STOP_PUSHSERVICE");
            PushUtils.setEncryptedBoolean("UPNS_STOP", true, context);
            Logger.info("UPNSJobSerive stop");

            return;
        } else if (intent.getAction().equals(context.getPackageName() + ".RESTART_PUSHSERVICE")) {
            Logger.info("[ServiceHandleReceiver] Reconnect Intent received!");

            // A null dispatcher means no start path has run in this process since the last STOP,
            // so the restart request is ignored.
            if (jobDispatcher == null) {
                return;
            }
            if (isStop) {
                Logger.warning("upns_stop");
                return;
            }

            // The ACTION extra selects the work: .RESTART_PUSHSERVICE reconnects,
            // .REALLOCATE_PUSHSERVICE reallocates, and .KEEPALIVE_PUSHSERVICE or any other value
            // does nothing here.
            String action1 = intent.getExtras().getString("ACTION");
            if (TextUtils.isEmpty(action1)) {
                return;
            }
            Logger.logDebug("ServiceHandleReceiver", "[extra] " + action1);

            if (action1.equals(".RESTART_PUSHSERVICE")) {
                UPNSJobService.getInstance().reconnectNow(context);
                return;
            }

            if (!action1.equals(".KEEPALIVE_PUSHSERVICE")) {
                if (action1.equals(".REALLOCATE_PUSHSERVICE")) {
                    UPNSJobService.getInstance().actionReallocate(context);
                    return;
                }
            }
            return;
        }
    }
}
