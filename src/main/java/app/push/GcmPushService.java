/*
 * Push-registration callbacks for the GCM push type, each turning an event into an executeRequest
 * call with a fixed request code. Most callbacks forward their argument unchanged.
 * onServiceUnregistered picks a code by comparing with the stored GCM_PSID, and onServiceDeleted
 * by checking a stored update date against an offset cut-off. onRegistrationReset rebuilds
 * registration info from stored values. Server-config and unregister events are ignored.
 */
package app.push;

import android.content.Context;

import app.logging.Logger;
import common.MessageRegistInfo;
import common.PushMessage;
import common.PushRegistInfo;

import org.json.JSONObject;

import pushutil.DateUtil;
import push.util.PushUtils;

public abstract class GcmPushService extends PushRegistrar {

    private static final String TAG = "b";

    @Override public void onServiceUnregistered(Context context, PushRegistInfo pushRegistInfo) {

        final String oldPsid;
        // equals is called on the stored value directly, so getConfigString has to return a
        // non-null string. An empty value takes code 1 with the info unchanged.
        oldPsid = PushUtils.getConfigString("GCM_PSID", context);

        if (oldPsid.equals("")) {
            executeRequest(context, pushRegistInfo, 1);
            Logger.debug(TAG, "[registService] REGISTER_PUSHSERVICE 1");

        } else {
            // A PSID that differs from the stored one is sent as code 2, with the stored value as
            // old PSID and the incoming one as new.
            if (!oldPsid.equals(pushRegistInfo.getPsid())) {
                pushRegistInfo.setOldPsid(oldPsid);
                pushRegistInfo.setNewPsid(pushRegistInfo.getPsid());
                executeRequest(context, pushRegistInfo, 2);
                Logger.debug(TAG, "[registService] UPDATE_PUSHSERVICE 2");

            } else {
                // When the PSIDs match, the stored date and cut-off are computed but only logged.
                // Code 1 goes out regardless, with old and new PSID equal.
                DateUtil dt = new DateUtil();
                int updateOff = PushUtils.getSettingInt("1", context, 1);
                String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");

                // parseInt throws NumberFormatException if the stored value is not a plain
                // integer; the default "0" parses to 0.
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

        // Built from stored values rather than the caller's data. The push type is fixed to GCM,
        // and the stored GCM_PSID becomes the new PSID sent with code 3.
        PushRegistInfo pushRegistInfo = new PushRegistInfo();
        pushRegistInfo.setAppId(PushUtils.getAppPackageName(context));
        pushRegistInfo.setDeviceId(PushUtils.getConfigString("DEVICE_ID", context));
        pushRegistInfo.setPushType("GCM");
        pushRegistInfo.setCuid(PushUtils.getCuid(context, "GUEST", "GCM"));

        pushRegistInfo.setNewPsid(PushUtils.getConfigString("GCM_PSID", context));
        executeRequest(context, pushRegistInfo, 3);

    }

    // GCM에서는 처리하지 않음
    @Override public void onServerConfigChanged(Context context) {

    }

    // GCM에서는 처리하지 않음
    @Override public void onUnregistered(Context context) {

    }

    @Override public void onServiceDeleted(Context context, PushRegistInfo pushRegistInfo) {

        Logger.debug(TAG, "##### upPushServiceDate call");
        int localUpdate = 0;
        int chkDate = -1;
        DateUtil dt = new DateUtil();
        String localUpdateDate = "0";

        // Setting "1" (default 1) is negated and passed to getOffsetDate, whose result is parsed
        // as the integer cut-off.
        int updateOff = PushUtils.getSettingInt("1", context, 1);
        localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");

        localUpdate = Integer.parseInt(localUpdateDate);

        chkDate = -1 * updateOff;
        chkDate = Integer.parseInt(dt.getOffsetDate(chkDate, ""));

        Logger.debug(TAG, "######### checkLocalUpdateDate:" + localUpdateDate + " ::: checkDate:" + chkDate);

        // Code 1 is sent only when a date was stored and it is not below the cut-off. Stored 20
        // against a cut-off of 19 gives 1, stored 18 gives 0, and "0" always gives 0.
        if (!"0".equals(localUpdateDate) && localUpdate >= chkDate) {
            executeRequest(context, pushRegistInfo, 1);
        } else {
            executeRequest(context, pushRegistInfo, 0);
        }

    }

    @Override public void onUserUpdated(Context context, PushRegistInfo pushRegistInfo) {

        int localUpdate = 0;
        int chkDate = -1;
        String localUpdateDate = "0";

        // The offset comes from setting "2" with default 2, not the "1" that onServiceDeleted
        // uses.
        int updateOff = PushUtils.getSettingInt("2", context, 2);
        localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
        DateUtil dt = new DateUtil();

        localUpdate = Integer.parseInt(localUpdateDate);

        chkDate = -1 * updateOff;
        chkDate = Integer.parseInt(dt.getOffsetDate(chkDate, ""));

        // Request 0 is sent once either way. When nothing is stored or the date is older than the
        // cut-off, the check is also logged.
        if ("0".equals(localUpdateDate) || localUpdate < chkDate) {
            executeRequest(context, pushRegistInfo, 0);
            Logger.debug(TAG, "#### registService ~~! CHECK_ON_PUSHSERVICE");
        } else {
            executeRequest(context, pushRegistInfo, 0);
        }

    }

    /**
     * This and the following callbacks forward their argument unchanged, each with its own fixed
     * request code.
     */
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

    @Override public void onPushMessageParsed(Context context, JSONObject jsonObject) {
        executeRequest(context, jsonObject, 14);
    }
}
