package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SMS Retriever client of Google Play services (play-services-auth-api-phone), and for
 * the phone network that brings the SMS. startSmsRetriever() lets the app wait five minutes for one SMS.
 * A server stand-in sends an SMS with sendSms(); smsArrives() (the test or a start step, as the network
 * takes its time) brings the sent messages to the phone: the first goes to the waiting app as the
 * SMS_RETRIEVED broadcast, which ends the wait; the others reach no app. Play services holds SEND_PERMISSION,
 * which the app's receiver asks of the sender; Robolectric matches it with the permission given to sendBroadcast.
 */
public class SmsRetrieverClient {
    private static final long WAIT_MS = 5 * 60 * 1000;
    private static final List<String> sent = new ArrayList<>();
    private static Context waiting;
    private static long waitUntil;

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetrieverClient.class) {
            waiting = context;
            waitUntil = System.currentTimeMillis() + WAIT_MS;
        }
        return Tasks.forResult(null);
    }

    public static synchronized void sendSms(String message) {
        sent.add(message);
    }

    /**
     * Brings the sent messages to the phone; true when one went to a waiting app.
     */
    public static synchronized boolean smsArrives() {
        boolean delivered = false;
        for (String message : sent) {
            // Any sent message is broadcast here, with no check for the app's hash string that the
            // real SMS Retriever requires; when the wait has expired this stub broadcasts nothing,
            // while Play services sends the broadcast with a TIMEOUT status.
            if (waiting != null && System.currentTimeMillis() <= waitUntil) {
                waiting.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                        .setPackage(waiting.getPackageName())
                        .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                        .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message), SmsRetriever.SEND_PERMISSION);
                delivered = true;
            }
            waiting = null;
        }
        sent.clear();
        return delivered;
    }
}
