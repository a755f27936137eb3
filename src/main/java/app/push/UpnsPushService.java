/*
 * Push-registration callbacks for the UPNS push type, turning each event into an executeRequest
 * call with a fixed request code. onServiceUnregistered picks its code as the GCM handler does but
 * reads UPNS_PSID. onRegistrationReset takes the push type from the current config and the CUID
 * from storage, sends code 3, then disconnects the UPNS job service. Unlike the GCM handler, it
 * forwards server-config and unregister events with a null payload, only logs onServiceDeleted,
 * and can send code 0 twice in onUserUpdated.
 */
package app.push;

import android.content.Context;

import app.logging.Logger;
import common.MessageRegistInfo;
import common.PushMessage;
import common.PushRegistInfo;

import m.client.push.library.service.UPNSJobService;

import org.json.JSONObject;

import push.PushHandler;
import org.eclipse.paho.client.mqttv3.MqttException;
import pushutil.DateUtil;
import push.util.PushUtils;

public abstract class UpnsPushService extends PushRegistrar {

    private static final String TAG = "f";

    @Override public void onServiceUnregistered(Context context, PushRegistInfo pushRegistInfo) {
        final String oldPsid;

        oldPsid = PushUtils.getConfigString("UPNS_PSID", context);

        // equals is called on the stored value directly, so getConfigString has to return a
        // non-null string. An empty value takes code 1 with the info unchanged.
        if (oldPsid.equals("")) {
            executeRequest(context, pushRegistInfo, 1);
            Logger.debug(TAG, "[registService] REGISTER_PUSHSERVICE 1");

        } else {
            // A changed PSID is sent as code 2, carrying both the stored and the incoming value.
            if (!oldPsid.equals(pushRegistInfo.getPsid())) {
                pushRegistInfo.setOldPsid(oldPsid);
                pushRegistInfo.setNewPsid(pushRegistInfo.getPsid());
                executeRequest(context, pushRegistInfo, 2);
                Logger.debug(TAG, "[registService] UPDATE_PUSHSERVICE 2");
            } else {
                // Matching PSIDs still go out as code 1. The date check here is only logged, yet
                // parseInt still throws on a non-numeric stored value.
                int updateOff = PushUtils.getSettingInt("1", context, 1);
                String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
                DateUtil dt = new DateUtil();

                int localUpdate = Integer.parseInt(localUpdateDate);
                int chkDate = -1 * updateOff;
                chkDate = Integer.parseInt(dt.getOffsetDate(chkDate, ""));

                Logger.debug(TAG, "[registService] localUpdateDate:" + localUpdateDate + ", chkDate:" + chkDate);

                pushRegistInfo.setOldPsid(oldPsid);
                pushRegistInfo.setNewPsid(pushRegistInfo.getPsid());
                executeRequest(context, pushRegistInfo, 1);
                Logger.debug(TAG, "[registService] REGISTER_PUSHSERVICE 6");
            }
        }
    }

    @Override public void onRegistrationReset(Context context) {

        PushRegistInfo pushRegistInfo = new PushRegistInfo();
        pushRegistInfo.setAppId(PushUtils.getAppPackageName(context));
        pushRegistInfo.setDeviceId(PushUtils.getConfigString("DEVICE_ID", context));
        // Push type comes from the current config rather than a fixed string, and the CUID
        // straight from storage with "GUEST" when absent.
        pushRegistInfo.setPushType(PushHandler.getInstance().getConfig(context).getPushType());
        pushRegistInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
        pushRegistInfo.setNewPsid(PushUtils.getConfigString("UPNS_PSID", context));

        executeRequest(context, pushRegistInfo, 3);
        Logger.debug(TAG, "[unRegistService]");
        // Runs after executeRequest with code 3 returns; an MqttException is only printed, so the
        // reset still completes.
        try {
            UPNSJobService.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override public void onServiceDeleted(Context context, PushRegistInfo pushRegistInfo) {
        // Only logs; no request is sent for this event.
        Logger.debug(TAG, "[updatePushServiceDate] Not supported UPNS.");
    }

    @Override public void onUserUpdated(Context context, PushRegistInfo pushRegistInfo) {

        int localUpdate = 0;
        int chkDate = -1;
        String localUpdateDate = "0";

        int updateOff = PushUtils.getSettingInt("2", context, 2);
        localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
        DateUtil dt = new DateUtil();

        localUpdate = Integer.parseInt(localUpdateDate);

        chkDate = -1 * updateOff;
        chkDate = Integer.parseInt(dt.getOffsetDate(chkDate, ""));

        // With no stored date or one below the cut-off, code 0 is sent here and again below, so
        // that case makes two code-0 calls; otherwise there is only one.
        if ("0".equals(localUpdateDate) || localUpdate < chkDate) {
            executeRequest(context, pushRegistInfo, 0);
            Logger.debug(TAG, "[checkOnService] CHECK_ON_PUSHSERVICE 79");
        }

        executeRequest(context, pushRegistInfo, 0);
    }

    @Override public void onMessageReceived(Context context, String message) {

        executeRequest(context, message, 10);
    }

    @Override public void onServiceRegistered(Context context, PushRegistInfo pushRegistInfo) {

        executeRequest(context, pushRegistInfo, 4);
    }

    @Override public void onUserRegistered(Context context, PushRegistInfo pushRegistInfo) {

        executeRequest(context, pushRegistInfo, 13);
    }

    @Override public void onPushMessageReceived(Context context, JSONObject jsonObject) {

        executeRequest(context, jsonObject, 15);
    }

    @Override public void onMessageRegistered(Context context, MessageRegistInfo message) {

        executeRequest(context, message, 8);
    }

    @Override public void onSendResultRegistered(Context context, PushMessage pushMessage) {

        executeRequest(context, pushMessage, 7);
    }

    @Override public void onSentAckRegistered(Context context, PushMessage pushMessage) {

        executeRequest(context, pushMessage, 6);
    }

    @Override public void onTokenChanged(Context context, String token) {

        executeRequest(context, token, 11);
    }

    @Override public void onServiceChanged(Context context, PushRegistInfo pushRegistInfo) {

        executeRequest(context, pushRegistInfo, 5);
    }

    @Override public void onServerConfigChanged(Context context) {

        // Sends code 16 with a null payload; the GCM handler ignores this event.
        executeRequest(context, null, 16);
    }

    @Override public void onUnregistered(Context context) {

        // Sends code 9 with a null payload, where the GCM handler does nothing.
        executeRequest(context, null, 9);
    }

    @Override public void onPushMessageParsed(Context context, JSONObject jsonObject) {

        executeRequest(context, jsonObject, 14);
    }
}
