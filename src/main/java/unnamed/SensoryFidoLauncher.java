/*
 * Starts FidoManagerConnectorActivity with type "tisr". AuthenticatorFactory returns this launcher
 * for "tisr" under WBC storage, with SensoryAuthenticatorInfo as its descriptor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public class SensoryFidoLauncher implements AuthLauncher {
    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new SensoryAuthenticatorInfo();
    }

    @Override
    public final boolean launchAuthenticator(Context context, int mode, String appId, String id, String aaid) {
        // context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
        if (mode == 101) {
            // Mode 101 enrolls only when both id and appId are non-empty, sending appId, id and
            // the aaid argument as "userName". Otherwise it sends "verify_for_register" with no
            // identifiers.
            if (id == null || id.isEmpty() || appId == null || appId.isEmpty()) {
                intent.putExtra("method", "verify_for_register");
            } else {
                intent.putExtra("method", "enroll_for_register");
                intent.putExtra("appId", appId);
                intent.putExtra("id", id);
                intent.putExtra("userName", aaid);
            }
        } else if (mode == 102) {
            // Authentication forwards appId and id as given, even when they are null or empty.
            intent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", appId);
            intent.putExtra("id", id);
        } else {
            return false;
        }
        intent.putExtra("type", "tisr");
        intent.putExtra("vendor", "sensory");
        // Request code 1001 comes back to the calling activity's onActivityResult; modes other
        // than 101 and 102 returned false above without starting anything.
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {
    }
}
