/*
 * Same flow as ExecuteStepLauncher: runs the activity's next step on its own single-thread
 * executor and sends error code 1 on failure, but pairs it with PlainAuthenticatorInfoB.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ExecuteStepLauncherB implements AuthLauncher {

    @Override
    public AuthenticatorDescriptor newDescriptor() {
        return new PlainAuthenticatorInfoB();
    }

    @Override
    public boolean launchAuthenticator(Context context, int operation, String appId, String id, String extra) {
        // The context must be an AuthenticatorActivity or the cast throws; only a null context
        // returns false.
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

        // Returns before the step runs, so a later failure surfaces only through sendErrorCode.
        return true;
    }

    @Override
    public void run() {}
}
