/*
 * Handles the Firebase token that RegisterUserTask requests. It saves the token and, for the GCM
 * push type, the user, then broadcasts the combined service-and-user registration on the
 * .ACTION_GCM action. It reads PushHandler.config directly and relies on registerGcmUser having
 * loaded it.
 */
package push;

import android.content.Intent;
import android.text.TextUtils;

import app.logging.Logger;
import common.PushRegistInfo;

import callback.TokenCallback;

import app.push.ErrorLogUploader;

import push.util.PushUtils;

class RegisterUserCallback implements TokenCallback {

    final RegisterUserTask task;

    @Override
    public void onRegIdReceived(String regId) {
        Logger.debug("PushHandler", "[registerGcmServiceAndUser] regId: " + regId);

        // An empty token is only logged. It is still stored and sent.
        if (TextUtils.isEmpty(regId)) {
            if (PushUtils.debug) ErrorLogUploader.getInstance(task.context).logError(Logger.buildErrorLog("gcm token is null"));
            Logger.debug("fcm token is null");
        }

        // CUID and CNAME are saved here only when the push type is GCM. With other types,
        // registerUpnsServiceAndUser saves CNAME itself.
        if (PushHandler.config.getPushType().equals("GCM")) {
            PushUtils.setEncryptedString("CUID", task.userId, task.context);            //CUID sharedPreference에 저장
            PushUtils.setEncryptedString("CNAME", task.cname, task.context);            //CNAME sharedPreference에 저장
        }

        PushUtils.setEncryptedString("GCM_PSID", regId, task.context);            //GCM_PSID sharedPreference에 저장

        PushRegistInfo registInfo = new PushRegistInfo();
        registInfo.setPackageName(PushUtils.getAppPackageName(task.context));
        registInfo.setCuid(task.userId);                    //사용자 정의 설정값(매개변수 userId)
        registInfo.setCname(task.cname);                        //사용자 이름
        registInfo.setDeviceId(PushUtils.getDeviceId(task.context));
        registInfo.setPsid(regId);
        registInfo.setPnsId("GCM");
        registInfo.setReceiverServerUrl(PushHandler.config.getReceiverServerUrl());
        registInfo.setRestartInterval(PushHandler.config.getRestartInterval());
        registInfo.setTimeout(PushHandler.config.getTimeout());
        registInfo.setVersion(PushHandler.config.getVersion());

        Intent GCMIntent = new Intent(task.context.getPackageName() + ".ACTION_GCM");
        GCMIntent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
        GCMIntent.putExtra("regist_push_info", registInfo);
        PushUtils.sendPushBroadcast(task.context, GCMIntent);
    }

    RegisterUserCallback(RegisterUserTask task) {
        this.task = task;
    }
}
