/*
 * Firebase messaging entry point that passes push events, with the application context, to
 * PushMessageHandler.
 */
package app.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.logging.Logger;

import push.PushMessageHandler;
import push.util.PushUtils;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only messages accepted by PushUtils.isMorpheusPush are handed on; others stop after the
        // superclass call.
        if (PushUtils.isMorpheusPush(remoteMessage)) {
            PushMessageHandler.getInstance().onMessageReceived(getApplicationContext(), remoteMessage);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Hands the removed task's root intent to startServiceAfterKill.
        PushMessageHandler.getInstance().startServiceAfterKill(getApplicationContext(), rootIntent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new token itself is not passed on; the handler resets push state instead.
        PushMessageHandler.getInstance().resetPushState(getApplicationContext());
    }

    @Override
    public void onMessageSent(String msgId) {
        // Only logs the message id; nothing else reacts to upstream sends.
        Logger.info("GCMIntentService", "Upstream message sent. Id=" + msgId);
    }
}
