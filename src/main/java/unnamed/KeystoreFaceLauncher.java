/*
 * Same launch flow as AndroidKeystoreLauncher, but for a face authenticator. A register (101) or
 * authenticate (102) request starts FidoManagerConnectorActivity for a result under code 1001, and
 * any other type returns false without starting anything. newDescriptor returns
 * AuthenticatorConfigV1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public class KeystoreFaceLauncher implements AuthLauncher {
    @Override
    public final boolean launchAuthenticator(Context mContext, int requestType,
                                             String appID, String keyID,
                                             String userName) {
        Activity activity = (Activity) mContext;
        Intent intent =
                new Intent(mContext, FidoManagerConnectorActivity.class);

        if (requestType == 101) {
            if ((keyID == null) || keyID.isEmpty() ||
                    (appID == null) || appID.isEmpty()) {
                intent.putExtra("method", "verify_for_register");
            } else {
                // Only this launcher adds userName, and only on the enroll_for_register path when
                // both keyID and appID are non-empty.
                intent.putExtra("method", "enroll_for_register");
                intent.putExtra("appId", appID);
                intent.putExtra("id", keyID);
                intent.putExtra("userName", userName);
            }
        } else if (requestType == 102) {
            intent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", appID);
            intent.putExtra("id", keyID);
        } else {
            // Returns before the type and vendor extras are set, so nothing is started.
            return false;
        }

        intent.putExtra("type", "face");
        intent.putExtra("vendor", "sensory");

        activity.startActivityForResult(intent, 1001);
        // Zero animations make the switch to the connector activity immediate.
        activity.overridePendingTransition(0, 0);

        return true;
    }

    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new AuthenticatorConfigV1();
    }

    @Override
    public void run() {

    }
}
