package login;

import android.app.Activity;

/**
 * The start-up login step. The user logs in on the portal page and the app keeps no credentials
 * of its own, so there is nothing to log in with here and start-up goes on.
 */
public class NativeLoginHelper {

    /**
     * Calls onSuccess at once, on the caller's thread, and never calls onAppKill.
     */
    public void start(Activity activity, NativeLoginCallback callback) {
        callback.onSuccess();
    }
}
