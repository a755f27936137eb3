/*
 * Launcher that shows no UI. It runs the activity's next step on a new single-thread executor and
 * reports error code 1 if that step returns false; its descriptor is PlainAuthenticatorInfo.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ExecuteStepLauncher implements AuthLauncher {

    @Override
    public AuthenticatorDescriptor newDescriptor() {
        return new PlainAuthenticatorInfo();
    }

    @Override
    public boolean launchAuthenticator(Context context, int operation, String appId, String id, String extra) {
        // The cast throws ClassCastException unless the context is an AuthenticatorActivity; the
        // null check covers only a null context.
        final AuthenticatorActivity activity = (AuthenticatorActivity) context;
        if (activity == null) {
            return false;
        }

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!activity.executeNextStep(new ArrayList<>())) {
                    activity.sendErrorCode((short) 1, null);
                }
            }
        });

        // True means only that the step was queued; its outcome is reported later from the worker
        // thread.
        return true;
    }

    @Override
    public void run() {}
}
