/*
 * Builds the same intent as SensoryFidoLauncher. AuthenticatorFactory chooses it for "tisr" under
 * KEYSTORE storage, and its descriptor is TisrAuthenticatorInfo.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public class TisrFidoLauncher implements AuthLauncher {

    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new TisrAuthenticatorInfo();
    }

    @Override
    public final boolean launchAuthenticator(Context context, int mode, String appId, String id, String aaid) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        if (mode == 101) {
            // Enrollment needs both id and appId non-empty, and the aaid argument goes out as
            // "userName". If either is missing, the launcher falls back to "verify_for_register"
            // without identifiers.
            if (id != null && !id.isEmpty() && appId != null && !appId.isEmpty()) {
                intent.putExtra("method", "enroll_for_register");
                intent.putExtra("appId", appId);
                intent.putExtra("id", id);
                intent.putExtra("userName", aaid);
            } else {
                intent.putExtra("method", "verify_for_register");
            }
        } else if (mode == 102) {
            intent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", appId);
            intent.putExtra("id", id);
        } else {
            // Modes other than 101 and 102 start nothing.
            return false;
        }

        intent.putExtra("type", "tisr");
        intent.putExtra("vendor", "sensory");
        // Request code 1001 is returned to the calling activity's onActivityResult;
        // overridePendingTransition(0, 0) removes the transition animation.
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {
    }
}
