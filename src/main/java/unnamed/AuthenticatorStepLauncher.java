/*
 * Runs the next authenticator step on a background thread for an AuthenticatorActivity context and
 * reports a failed step back to that activity with error code 1. The launch itself returns at
 * once, and its descriptor is a FingerprintAuthenticatorInfo.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthenticatorStepLauncher implements AuthLauncher {
    @Override
    public final boolean launchAuthenticator(Context mContext, int requestType, String ignoredAppID,
                                             String ignoredKeyID, String ignoredUserName) {
        // The context must be an AuthenticatorActivity. Any other non-null Context throws
        // ClassCastException here, and only a null one reaches the false return below.
        AuthenticatorActivity activity = (AuthenticatorActivity) mContext;

        if (activity == null) {
            return false;
        }

        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(new Runnable() {
                          @Override
                          public final void run() {
                              boolean result = activity.executeNextStep(new ArrayList<String>());

                              if (!result) {
                                  activity.sendErrorCode((short) 1, null);
                              }
                          }
                      }
        );

        // True only means the step was queued. Its outcome arrives later, through sendErrorCode on
        // failure.
        return true;
    }

    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new FingerprintAuthenticatorInfo();
    }

    @Override
    public void run() {

    }
}
