/*
 * Handles FCM data messages for this app's push channel. onMessageReceived logs the message, picks
 * a sequence number and hands the payload to a runnable on the main thread. That runnable splits
 * payloads into two kinds. A DOZ_DUMMY wake-up clears the UPNS stop flag, schedules two alarms,
 * holds the screen lock and restarts the UPNS connect service. Any other payload is deduplicated
 * by seqno, decrypted according to its "enc" mode and rebroadcast locally with the JSON and PSID
 * extras. The static handleMessage then turns a delivered payload into a notification, a stored
 * recent message and a delivery receipt sent through PushManager.
 */
package push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amc.mphr1.mphrui.R;

import com.google.firebase.messaging.RemoteMessage;
import com.melvirio.mcare.PushMessageActivity;

import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.service.UPNSConnectService;
import m.client.push.library.service.UPNSJobService;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.mcare.util.MCarePreferences;
import common.PushConfig;
import push.crypto.PayloadDecryptor;
import app.push.PushMessagingService;
import push.util.PrefCrypto;
import push.util.PushUtils;
import util.NotificationHelper;

public class PushMessageHandler {
   static PushMessageHandler instance = null;

   /**
    * Creates the shared handler on the first call; later calls return the same object.
    */
   public static PushMessageHandler getInstance() {
      if (instance == null) {
         instance = new PushMessageHandler();
      }

      return instance;
   }

   /**
    * Sets an alarm clock 500 ms ahead whose broadcast goes to UpnsActionReceiver with no action or
    * extras, and passes a null show intent to AlarmClockInfo. Any failure, such as a missing alarm
    * service, is swallowed.
    */
   void scheduleAlarmClock(Context context) {
      try {
         AlarmManager m = (AlarmManager) context.getSystemService("alarm");
         Intent i = new Intent(context, UpnsActionReceiver.class);
         PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

         AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 500, null);
         m.setAlarmClock(info, pi);
      } catch (Exception e) {
      }

   }

   private void scheduleUpnsAlarm(Context context) {
      try {
         Intent i = new Intent(context, UpnsActionReceiver.class);
         i.setAction(context.getPackageName() + ".ACTION_UPNS");
         i.putExtra("BUNDLE", ".ALARM_ON");
         // With FLAG_UPDATE_CURRENT, a repeat call refreshes the extras of the same pending
         // broadcast instead of adding a second one. Its action differs from the intent in
         // scheduleAlarmClock, so the two alarms do not replace each other.
         PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

         AlarmManager am = (AlarmManager) context.getSystemService("alarm");
         // Sets an exact alarm 2 s from now that is allowed to fire while the device is idle.
         am.setExactAndAllowWhileIdle(0, System.currentTimeMillis() + 2000L, pi);
      } catch (Exception e) {
      }

   }

   /**
    * All the work runs in a runnable posted to the main looper, so the nested new Handler() calls
    * inside it also bind to the main thread.
    */
   private void handleIncomingMessage(Context context, String jsonString, String pSzMsgSEQNO) {
      final String finalJsonString = jsonString;
      final Context fContext = context;
      final String fpSzMsgSEQNO = pSzMsgSEQNO;
      Logger.info("notificatoin", jsonString);
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
         public void run() {
            try {
               if (TextUtils.isEmpty(finalJsonString)) {
                  Logger.debug("GCMIntentService", "JsonString::: " + finalJsonString);
                  return;
               }

               // A dummy message wakes the device from doze and reconnects the push service
               if (finalJsonString.contains("DOZ_DUMMY")) {
                  Logger.info("UPNS START : " + String.valueOf(true));
                  // The stop flag is cleared before the duplicate check, so even a repeated dummy
                  // re-enables UPNS.
                  PushUtils.setEncryptedBoolean("UPNS_STOP", false, fContext);
                  // A dummy whose seqno is already recorded stops here, which skips the alarms,
                  // the restart and the delayed tasks below.
                  if (PushUtils.isUpnsSeqnoExists(fContext, fpSzMsgSEQNO)) {
                     Logger.info("UPNS is already received ");
                     return;
                  }

                  Logger.debug("GCM IntentService", "[IntentService] DOZ_DUMMY received.");
                  // If any of these four steps fails, the steps after it in this block are
                  // skipped, but the delayed tasks below are still posted.
                  try {
                     PushMessageHandler.this.scheduleAlarmClock(fContext);
                     PushMessageHandler.this.scheduleUpnsAlarm(fContext);
                     UPNSJobService.getInstance().setScreenLock(true, fContext);
                     PushMessageHandler.this.restartPushService(fContext);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  // After 100 ms this cancels the doze notification (tag ".DOZE_DUMMY_STRING", id
                  // 0). When the setting is on, which is the default, the runnable then sleeps 3 s
                  // before its final log.
                  new Handler().postDelayed(new Runnable() {
                     public void run() {
                        Logger.info("GCM IntentService", "[IntentService] doze.");
                        NotificationManager notificationManager = (NotificationManager)fContext.getSystemService("notification");
                        notificationManager.cancel(".DOZE_DUMMY_STRING", 0);
                        Logger.debug("GCM IntentService", "[IntentService] DOZE NOTIFICATION CANCEL");
                        boolean is_delay = PushUtils.getBooleanSetting("KEY_IS_DOZEMODE_DELAY_CONNECTION", fContext, true);
                        Logger.info("doze delay :" + is_delay);
                        if (is_delay) {
                           try {
                              Thread.sleep(3000L);
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
                        }

                        Logger.debug("GCM IntentService", "[IntentService] DOZE MODE GCM Received :: [UPNSCallback] connectionLost:: UPNSService Reconnect");
                     }
                  }, 100L);
                  // At 5 s the screen lock is released and taken again, then released for good 15
                  // s later, so it is held until about 20 s after the dummy arrived.
                  new Handler().postDelayed(new Runnable() {
                     public void run() {
                        UPNSJobService.getInstance().setScreenLock(false, fContext);
                        UPNSJobService.getInstance().setScreenLock(true, fContext);
                        new Handler().postDelayed(new Runnable() {
                           public void run() {
                              UPNSJobService.getInstance().setScreenLock(false, fContext);
                           }
                        }, 15000L);
                     }
                  }, 5000L);
               } else {
                  // For other payloads the seqno is the dedup key. A seqno seen before ends here,
                  // and a new one is saved before parsing, so a payload that then fails to parse
                  // is not retried under the same seqno.
                  if (PushUtils.isFcmSeqnoExists(fContext, fpSzMsgSEQNO)) {
                     Logger.debug("fcm multi push", "============== multiple fcm message seqno [ " + fpSzMsgSEQNO + "] exception =============");
                     return;
                  }

                  PushUtils.saveFcmSeqno(fContext, fpSzMsgSEQNO);
                  JSONObject json = new JSONObject(finalJsonString);
                  // optJSONObject returns null when "aps" is missing, whereas "mps" is required.
                  JSONObject apsDict = json.optJSONObject("aps");
                  JSONObject mpsDict = json.getJSONObject("mps");
                  // A payload without "mps" throws JSONException here; the catch below drops it
                  // like any other malformed payload.
                  mpsDict.optString("appid");
                  final String PACKAGE_PUSHCLIENTNOTIFICATIONRECEIVED = fContext.getPackageName() + ".GCM_MESSAGE_ARRIVED";
                  final Intent intent = new Intent(PACKAGE_PUSHCLIENTNOTIFICATIONRECEIVED);

                  // The "enc" value selects the key. "PBK" uses the key stored in PrefCrypto and
                  // "PVK" uses the stored GCM_PSID. Any other value, including a missing one,
                  // forwards the payload as received.
                  String payloadPrefix = PushUtils.getJsonValue(mpsDict, "enc", "");
                  String encryptContent;
                  String decryptAlert;
                  String psid;
                  String encrypAlert;
                  if (payloadPrefix.equals("PBK")) {
                     encryptContent = PushUtils.getJsonValue(apsDict, "alert", "");
                     encrypAlert = PushUtils.getJsonValue(mpsDict, "ext", "");
                     PrefCrypto prefCrypto = null;
                     String defaultKey = "";

                     // Each step has its own catch. If PrefCrypto or its key cannot be read,
                     // defaultKey keeps its initial value and decryption is still attempted. A
                     // field that fails to decrypt stays encrypted in the forwarded JSON.
                     try {
                        prefCrypto = PrefCrypto.getInstance(fContext);
                     } catch (Exception e) {
                     }

                     try {
                        defaultKey = prefCrypto.decrypt(prefCrypto.getStoredKey());
                        // A 16-character key is doubled to 32 characters
                        if (defaultKey.length() == 16) {
                           defaultKey = defaultKey + defaultKey;
                        }
                     } catch (Exception e) {
                     }

                     try {
                        // The decrypted alert replaces aps.alert, and aps is put back into json as
                        // its string form rather than as a nested object. The "ext" value inside
                        // "mps" is handled the same way below.
                        decryptAlert = new String(PayloadDecryptor.decrypt(encryptContent, defaultKey));
                        apsDict.put("alert", decryptAlert);
                        json.put("aps", apsDict.toString());
                        Logger.debug(decryptAlert);
                     } catch (Exception e) {
                        Logger.error("[IntentService] alert decrypt error");
                     }

                     try {
                        decryptAlert = new String(PayloadDecryptor.decrypt(encrypAlert, defaultKey));
                        mpsDict.put("ext", decryptAlert);
                        json.put("mps", mpsDict.toString());
                        Logger.debug(decryptAlert);
                     } catch (Exception e) {
                        Logger.error("[IntentService] ext decrypt error");
                     }
                  } else if (payloadPrefix.equals("PVK")) {
                     encryptContent = PushUtils.getJsonValue(apsDict, "alert", "");
                     encrypAlert = PushUtils.getJsonValue(mpsDict, "ext", "");
                     psid = PushUtils.getConfigString("GCM_PSID", fContext);

                     try {
                        // Follows the same two steps as PBK, but uses the stored PSID as the key.
                        decryptAlert = new String(PayloadDecryptor.decrypt(encryptContent, psid));
                        apsDict.put("alert", decryptAlert);
                        json.put("aps", apsDict.toString());
                        Logger.debug(decryptAlert);
                     } catch (Exception e) {
                        Logger.error("[IntentService] alert decrypt error");
                     }

                     try {
                        decryptAlert = new String(PayloadDecryptor.decrypt(encrypAlert, psid));
                        mpsDict.put("ext", decryptAlert);
                        json.put("mps", mpsDict.toString());
                        Logger.debug(decryptAlert);
                     } catch (Exception e) {
                        Logger.error("[IntentService] ext decrypt error");
                     }
                  }

                  // Along with the possibly decrypted JSON, the intent carries the received text
                  // both as a string and as bytes in the platform default charset, plus the
                  // current PSID.
                  intent.putExtra("JSON", json.toString());
                  intent.putExtra("PSID", PushUtils.getConfigString("GCM_PSID", fContext));
                  intent.putExtra("ORIGINAL_PAYLOAD_STRING", finalJsonString);
                  intent.putExtra("ORIGINAL_PAYLOAD_BYTES", finalJsonString.getBytes());
                  // When KEY_USE_SCREEN_LOCK is on, which is the default, the screen lock is held
                  // for 15 s after forwarding.
                  boolean check_wakelock = PushUtils.getBooleanSetting("KEY_USE_SCREEN_LOCK", fContext, true);
                  if (check_wakelock) {
                     UPNSJobService.getInstance().setScreenLock(true, fContext);
                     (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                           UPNSJobService.getInstance().setScreenLock(false, fContext);
                        }
                     }, 15000L);
                  }

                  PushUtils.sendLocalBroadcast(fContext, ".GCM_MESSAGE_ARRIVED", intent);
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      });
   }

   /**
    * Points the given intent at PushMessagingService in this package and starts it as a plain
    * service; the intent keeps its action and extras.
    */
   public void startServiceAfterKill(Context context, Intent intent) {
      Logger.error(" app is kill");
      intent.setComponent(new ComponentName(context.getPackageName(), PushMessagingService.class.getName()));
      context.startService(intent);
   }

   /**
    * When KEY_IS_DUMMY_RECONNECT is on (default off), any pending reconnect is cancelled, and 100
    * ms later the connect service is started only if UPNSJobService reports that it is not
    * running. When the setting is off, the service is started at once with no running check. Both
    * paths start it in the foreground with action ".RESTART_PUSHSERVICE" and take the screen lock.
    */
   private void restartPushService(Context context) {
      boolean isDummyReconnect = PushUtils.getBooleanSetting("KEY_IS_DUMMY_RECONNECT", context, false);
      Intent intent;
      if (isDummyReconnect) {
         UPNSJobService.getInstance().cancelReconnect(context);
         (new Handler()).postDelayed(new Runnable() {
            public void run() {
               if (!UPNSJobService.getInstance().isRunning()) {
                  Intent intent = new Intent(context, UPNSConnectService.class);
                  intent.setAction(".RESTART_PUSHSERVICE");
                  ContextCompat.startForegroundService(context, intent);
                  UPNSJobService.getInstance().setScreenLock(true, context);
               }

            }
         }, 100L);
      } else {
         intent = new Intent(context, UPNSConnectService.class);
         intent.setAction(".RESTART_PUSHSERVICE");
         ContextCompat.startForegroundService(context, intent);
         UPNSJobService.getInstance().setScreenLock(true, context);
      }

   }

   public void onMessageReceived(Context context, RemoteMessage remoteMessage) {
      // Messages that PushUtils does not recognise as this push system's are only logged and go no
      // further.
      if (!PushUtils.isMorpheusPush(remoteMessage)) {
         Logger.info("is MPush : " + String.valueOf(false));
      } else {
         PushConfig pushConfig = PushHandler.getInstance().getConfig(context);
         // A config with logging enabled switches Logger on before the message fields are dumped.
         if (pushConfig != null && pushConfig.isLogEnabled()) {
            Logger.setLogEnabled(context, "Y", true);
         }

         if (remoteMessage != null) {
            // Each field is logged inside this try, so a failing getter only logs an error and
            // processing continues.
            try {
               Logger.info("onMessageReceived", "data : " + remoteMessage.getData().toString());
               Logger.info("onMessageReceived", "collapsekey : " + remoteMessage.getCollapseKey());
               Logger.info("onMessageReceived", "from : " + remoteMessage.getFrom());
               Logger.info("onMessageReceived", "messageid : " + remoteMessage.getMessageId());
               Logger.info("onMessageReceived", "msg type : " + remoteMessage.getMessageType());
               Logger.info("onMessageReceived", "getTo : " + remoteMessage.getTo());
               Logger.info("onMessageReceived", "sentTime : " + remoteMessage.getSentTime());
               Logger.info("onMessageReceived", " Ttl : " + remoteMessage.getTtl());
            } catch (Exception err) {
               Logger.error("messsge is null");
            }

            String data = (String)remoteMessage.getData().get("message");

            try {
               // A non-dummy payload is pretty-printed with an indent of 1, and invalid JSON falls
               // into the catch and is logged raw. A missing or empty "message" entry is replaced
               // with "DOZ_DUMMY", so such a data message is treated as a doze wake-up.
               if (!TextUtils.isEmpty(data) && !data.contains("DOZ_DUMMY")) {
                  Logger.info("onMessageReceived", (new JSONObject(data)).toString(1));
               } else if (!TextUtils.isEmpty(data)) {
                  Logger.info("onMessageReceived", data);
               } else {
                  data = "DOZ_DUMMY";
               }
            } catch (JSONException e) {
               if (!TextUtils.isEmpty(data)) {
                  Logger.info("onMessageReceived", data.toString());
               } else {
                  Logger.info("onMessageReceived", "data is null");
               }
            }

            if (!TextUtils.isEmpty(data)) {
               // The seqno is the collapse key, or the "SEQNO" data entry when the collapse key is
               // empty. For example, a message with no collapse key and SEQNO "57" gets "57". If
               // neither is set, the value passed on can be null.
               String seqno = "0";

               try {
                  seqno = remoteMessage.getCollapseKey();
               } catch (Exception e) {
               }

               if (TextUtils.isEmpty(seqno)) {
                  try {
                     seqno = (String)remoteMessage.getData().get("SEQNO");
                  } catch (Exception e) {
                  }
               }

               this.handleIncomingMessage(context, data, seqno);
            }

         }
      }
   }

   /**
    * Shows a received message (its aps.alert) as a notification whose tap opens the message list,
    * keeps it as the registered user's recent message (getRecentMessage), tells an open web view
    * to refresh its push image and sends the delivery receipt.
    */
   public static void handleMessage(Context context, Intent intent, String type) throws JSONException {
      String json = PushUtils.cleanJsonString(intent.getStringExtra("JSON"));
      JSONObject received = new JSONObject(json);
      // getJSONObject throws JSONException to the caller when "aps" is missing, and a missing
      // alert becomes an empty message.
      String message = received.getJSONObject("aps").optString("alert");
      // The send date (yyyyMMddHHmmss: UPNS's SENDDATE, FCM's mps.senddate) is kept as "yyyy-MM-dd HH:mm:ss".
      String sendDate = received.has("mps") ? received.getJSONObject("mps").optString("senddate") : received.optString("SENDDATE");
      // replaceFirst rewrites the first run of 14 digits, and a value with no such run is stored
      // unchanged.
      MCarePreferences.getInstance(context).setRecentMsg(PushHandler.getInstance().getCuid(context), json,
              sendDate.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})", "$1-$2-$3 $4:$5:$6"));
      // Request code 0 with no extras means every notification shares one PendingIntent, which
      // opens PushMessageActivity without any message data.
      PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, PushMessageActivity.class), PendingIntent.FLAG_IMMUTABLE);
      Notification notification = NotificationHelper.build(context, R.drawable.notification, R.mipmap.ic_launcher,
              context.getString(R.string.app_name), message, tap);
      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(json.hashCode(), notification);
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshPushImage").putExtra("message", message));
      // The receipt goes last, after the notification and the refresh broadcast. PushManager
      // parses the same cleaned JSON for the seqno and ids.
      PushManager.getInstance().handlePushMessage(context, json);
   }

   /**
    * Keeps the screen awake for 15 s, as handleIncomingMessage does for an FCM message.
    */
   public static void handleUpnsMessage(Context context, Intent intent, String type) {
      UPNSJobService.getInstance().setScreenLock(true, context);
      // Posting to the main looper explicitly lets this method be called from any thread.
      new Handler(Looper.getMainLooper()).postDelayed(() -> UPNSJobService.getInstance().setScreenLock(false, context), 15000L);
   }

   public void resetPushState(Context context) {
      // Only asks PushUtils for a new FCM token; this method clears no local state itself.
      PushUtils.requestFcmToken(context);
   }
}
