/*
 * Background step of registerGcmUser. It checks the network, initialises Firebase and, when
 * configured, deletes the stored token so a new one is issued. It then requests a token, which
 * RegisterUserCallback handles on arrival. The fields carry the caller's context, user ID and name
 * through to that callback.
 */
package push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import app.push.ErrorLogUploader;

import app.logging.Logger;

import fcm.FirebaseInit;

import push.util.PushUtils;

class RegisterUserTask extends AsyncTask<Void, Void, String> {

    final PushHandler pushHandler;
    final Context context;
    final String userId;
    final String cname;

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!PushUtils.checkNetwork(context)) {
                Logger.debug("Network is Not Support");
                return null;
            }

            Logger.debug("PushHandler", "Firebase App Init");
            FirebaseInit.initialize(context);
            // Applies when the refresh-token option is on and a token is already stored. The old
            // token is deleted, and Tasks.await blocks this background thread until the deletion
            // finishes, so the fetch below yields a new token.
            if (PushUtils.isRefreshTokenRegistered(context)) {
                Logger.info("delete fcm token");

                String token = PushUtils.getStringFromStorage("GCM_PSID", context, "");                // old fcm token
                if (!TextUtils.isEmpty(token)) {
                    Logger.info("old token : " + token);
                    Tasks.await(FirebaseMessaging.getInstance().deleteToken());
                }
            }

            Logger.debug("PushHandler", "Firebase App Init end ");
            PushUtils.fetchFcmToken(context, new RegisterUserCallback(this));

        } catch (Exception e) {
            e.printStackTrace();

            if (PushUtils.debug) {
                ErrorLogUploader.getInstance(context).logError(Logger.buildExceptionLog(e));
            }

            // Any exception, including a failed deletion, skips the fetch and calls
            // showTokenAcquireFailure, and no registration is sent.
            PushUtils.showTokenAcquireFailure(context);
        }
        return null;
    }

    RegisterUserTask(PushHandler pushHandler, Context context, String userId, String cname) {
        this.pushHandler = pushHandler;
        this.context = context;
        this.userId = userId;
        this.cname = cname;
    }
}
