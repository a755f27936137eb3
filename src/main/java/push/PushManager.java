/*
 * Exposes push operations to the app through a lazily created singleton that forwards the calls to
 * PushHandler. Most public methods first call initialize when the initialized flag is false, so
 * PushHandler's config is loaded before it is used. unregisterPushService clears the flag so that
 * the next call loads the config again, and resetState skips the check. The two register methods
 * return with a warning, and without initializing, when there is no network. handlePushMessage
 * turns a raw UPNS or GCM payload into a PushMessage and sends its delivery receipt.
 */
package push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.logging.Logger;
import common.PushConfig;
import common.PushMessage;
import push.util.PushUtils;

public class PushManager {
   private static final String tag = "c";
   private static PushManager instance = null;
   private boolean initialized = false;

   private void setupPushServices(Context ctx) {
      PushHandler.getInstance().checkRegisterService(ctx);
      PushHandler.getInstance().requestAppAlive(ctx);
   }

   /**
    * Creates the shared instance on the first call and returns the same object on later calls, so
    * every caller of getInstance shares one initialized flag.
    */
   public static PushManager getInstance() {
      if (instance == null) {
         instance = new PushManager();
      }

      return instance;
   }

   private void initialize(Context ctx) {
      PushHandler.getInstance().initConfig(ctx);
      this.initialized = true;
   }

   public PushConfig getStatus(Context ctx) {
      if (!this.initialized) {
         this.initialize(ctx);
      }

      PushConfig pushConfig = PushHandler.getInstance().getConfig(ctx);
      return pushConfig;
   }

   public void setBadgeCount(Context ctx, String badgeNo) {
      if (!this.initialized) {
         this.initialize(ctx);
      }

      // Clamps the value before passing it on. "-5" becomes "0", "1500" becomes "1000" and "42" is
      // kept. A string that is not an integer throws inside the try; the stack trace is printed
      // and the string is passed on unchanged.
      try {
         int no = Integer.valueOf(badgeNo);
         if (no < 0) {
            badgeNo = "0";
         }

         if (no > 999) {
            badgeNo = "1000";
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      PushHandler.getInstance().initBadgeNo(ctx, badgeNo);
   }

   public void handlePushMessage(Context ctx, String msg) {
      if (!this.initialized) {
         this.initialize(ctx);
      }

      try {
         JSONObject json = new JSONObject(msg);
         PushMessage pushMsg = new PushMessage();
         String CUID = "";
         String PSID = "";
         String MESSAGEID = "";
         String SEQNO = "";
         String SENDERCODE = "";
         String SENDDATE = "";
         // A payload without a top-level "mps" key is read as UPNS, with upper-case fields at the
         // top level. A payload with "mps" is read as GCM, with lower-case fields inside that
         // object, and its PSID and CUID come from stored config rather than from the payload.
         if (!json.has("mps")) {
            SEQNO = PushUtils.getJsonStringOrEmpty(json, "SEQNO");
            SENDERCODE = PushUtils.getJsonStringOrEmpty(json, "SENDERCODE");
            SENDDATE = PushUtils.getJsonStringOrEmpty(json, "SENDDATE");
            PushUtils.getJsonStringOrDefault(json, "DB_IN", "");
            MESSAGEID = PushUtils.getJsonStringOrEmpty(json, "MESSAGEID");
            PSID = PushUtils.getJsonStringOrEmpty(json, "PSID");
            CUID = PushUtils.getJsonStringOrEmpty(json, "CUID");
            pushMsg.setPushType("UPNS");
         } else {
            JSONObject mpsDic = json.getJSONObject("mps");
            SEQNO = PushUtils.getJsonStringOrEmpty(mpsDic, "seqno");
            SENDERCODE = PushUtils.getJsonStringOrEmpty(mpsDic, "sender");
            SENDDATE = PushUtils.getJsonStringOrEmpty(mpsDic, "senddate");
            PushUtils.getJsonStringOrEmpty(mpsDic, "db_in");
            MESSAGEID = PushUtils.getJsonStringOrEmpty(mpsDic, "messageuniquekey");
            PSID = PushUtils.getConfigString("GCM_PSID", ctx);
            CUID = PushUtils.getConfigString("CUID", ctx);
            pushMsg.setPushType("GCM");
         }

         pushMsg.setPackageName(PushUtils.getAppPackageName(ctx));
         pushMsg.setStatus("2");
         pushMsg.setSeqno(SEQNO);
         pushMsg.setSenderCode(SENDERCODE);
         pushMsg.setSendDate(SENDDATE);
         pushMsg.setMessageId(MESSAGEID);
         pushMsg.setPsid(PSID);
         pushMsg.setCuid(CUID);
         // A parse failure, a non-object "mps" value or a null config throws into the catch below,
         // so no receipt is sent for that message.
         PushConfig pushConfig = PushHandler.getInstance().getConfig(ctx);
         pushMsg.setAppId(pushConfig.getAppId());
         PushHandler.getInstance().sendReceiveConfirm(ctx, pushMsg);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Clears PushHandler's shared config when the garbage collector finalizes this instance.
    */
   @Override
   protected void finalize() throws Throwable {
      PushHandler.getInstance().clearConfig();
      super.finalize();
   }

   public void registerPushService(Context ctx) {
      if (!PushUtils.checkNetwork(ctx)) {
         Logger.warn(tag, "[registerPushService] network is not connected.");
      } else {
         if (!this.initialized) {
            this.initialize(ctx);
         }

         // An unregistered device requests the push service through PushHandler. A registered
         // device only re-checks the register service and makes the app-alive request.
         if (!PushUtils.isRegistered(ctx)) {
            PushHandler.getInstance().requestPushServiceWithPermission(ctx);
         } else {
            getInstance().setupPushServices(ctx);
         }

      }
   }

   public void registerServiceAndUser(Context ctx, String cuid, String customKey) {
      if (!PushUtils.checkNetwork(ctx)) {
         Logger.warn(tag, "[registerServiceAndUser] network is not connected.");
      } else {
         if (!this.initialized) {
            this.initialize(ctx);
         }

         PushHandler.getInstance().registerUserWithPermission(ctx, cuid, customKey);
      }
   }

   public void updateBadgeCount(Context ctx, String badgeNo) {
      if (!this.initialized) {
         this.initialize(ctx);
      }

      // Broadcasts the badge count together with this package's name and its launcher activity.
      // badgeNo must be an integer string: unlike setBadgeCount, this method neither clamps nor
      // catches, so Integer.parseInt throws NumberFormatException to the caller.
      Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
      intent.putExtra("badge_count_package_name", ctx.getPackageName());
      intent.putExtra("badge_count_class_name", PushUtils.getLauncherActivityName(ctx));
      intent.putExtra("badge_count", Integer.parseInt(badgeNo));
      ctx.sendBroadcast(intent);
   }

   public void unregisterPushService(Context ctx) {
      if (!this.initialized) {
         this.initialize(ctx);
      }

      // Resetting the flag after unregistering makes the next call run initConfig again.
      PushHandler.getInstance().unregisterService(ctx);
      this.initialized = false;
   }

   public void setUserTag(Context ctx, String cuid, String psid) {
      if (!this.initialized) {
         this.initialize(ctx);
      }

      PushHandler.getInstance().unregisterUser(ctx, cuid, psid);
   }

   /**
    * Restarts the push service directly, without the lazy initialize step that the other methods
    * run first.
    */
   public void resetState(Context ctx) {
      PushHandler.getInstance().startPushService(ctx);
   }
}
