/*
 * Receives broadcast intents announcing arrived push messages and routes them by action. Actions
 * built from the package name plus a UPNS or GCM suffix go to the push message handler, tagged
 * "UPNS" or "GCM". Any other action is only logged. For UPNS messages, the original payload is
 * first logged both as a string and as UTF-8-decoded bytes.
 */
package com.melvirio.mcare.asanpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import push.PushMessageHandler;
import app.logging.Logger;

public class MessageArrivedReceiver extends BroadcastReceiver {
    /**
     * Public no-argument constructor so the system can instantiate the receiver.
     */
    public MessageArrivedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.info("onReceive", "==========================================================");
        //intent.getAction()으로 수신한 메시지의 정보를 확인할 수 있습니다.
        Logger.debug("onReceive", "##### [UPNSCallback] receive action" + intent.getAction());
        Logger.info("onReceive", "==========================================================");

        // Prefixing with the package name means only actions addressed to this app's package are
        // handled.
        if(intent.getAction().equals(context.getPackageName()+".UPNS_MESSAGE_ARRIVED")){        //수신한 메시지가 UPNS 푸시 메시지일 때
            Logger.info("onReceive", "#### test0 ==========================================================");
            try {
                String payloadString = intent.getExtras().getString("ORIGINAL_PAYLOAD_STRING");

                byte[] data = intent.getExtras().getByteArray("ORIGINAL_PAYLOAD_BYTES");
                Logger.log("received raw data : " + payloadString);
                // If the byte payload extra is absent, decoding it throws before the handlers run,
                // so that message goes unhandled and only the stack trace is printed.
                Logger.log("received bytes data : " + new String(data, "utf-8"));

                // UPNS messages pass through the general handler and then the UPNS-specific one,
                // in that order; GCM messages pass only through the general one.
                PushMessageHandler.handleMessage(context, intent, "UPNS");
                PushMessageHandler.handleUpnsMessage(context, intent, "UPNS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(intent.getAction().equals(context.getPackageName()+".GCM_MESSAGE_ARRIVED")){    // 수신한 메시지가 FCM push 메시지일 때
            Logger.info("onReceive", "#### test1 ==========================================================");
            try {
                PushMessageHandler.handleMessage(context, intent, "GCM");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Logger.info("onReceive", "#### test3 ==========================================================");
        }
    }
}
