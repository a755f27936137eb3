/*
 * Checks for the SMS_RETRIEVED action and extras, reads the Status, and calls exactly one listener
 * method per broadcast. A broadcast with another action, no extras or no status is dropped without
 * telling the listener.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import service.SmsListener;

/**
 * Receives SmsRetriever's SMS_RETRIEVED broadcast and hands the message, the time-out or the error to
 * the listener.
 */
public class SmsReceiver extends BroadcastReceiver {
    private final SmsListener listener;

    public SmsReceiver(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        // The status arrives as a Parcelable extra, so it is read with get and cast.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // The message extra is passed on as it is and may be null if the extra is absent.
                listener.onSmsReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onSmsTimeOut();
                break;
            default:
                // Any code other than success or time-out goes here with the status message, which
                // may be null.
                listener.onSmsReceivedError(status.getStatusMessage());
                break;
        }
    }
}
