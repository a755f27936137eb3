/*
 * Base for launchers that start FidoManagerConnectorActivity for a result with request code 1001.
 * It passes the method, app id, id, the subclass's type string and a vendor as extras. Operation
 * 101 leads to a register method and 102 to verify_for_authenticate; any other code returns false
 * and starts nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public abstract class FidoConnectorLauncher implements AuthLauncher {
    private final static String TAG = FingerprintFidoLauncherB.class.getSimpleName();

    public abstract String getAuthenticatorType();

    @Override
    public final boolean launchAuthenticator(Context context, int operation, String appId, String id, String extra) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
        // For 101, if either id or appId is null or empty, verify_for_register is sent with no app
        // extras. Only when both are present is enroll_for_register sent with them.
        if (operation == 101) {
            if(id == null || id.isEmpty() || appId == null || appId.isEmpty()) {
                intent.putExtra("method", "verify_for_register");
            } else {
                intent.putExtra("method", "enroll_for_register");
                intent.putExtra("appId", appId);
                intent.putExtra("id", id);
            }
        } else if (operation == 102) {
            intent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", appId);
            intent.putExtra("id", id);
        } else {
            return false;
        }
        intent.putExtra("type", getAuthenticatorType());
        intent.putExtra("vendor", "example vendor");
        activity.startActivityForResult(intent, 1001);
        // Passing 0 and 0 turns off the transition animation for the started activity.
        activity.overridePendingTransition(0, 0);
        return true;
    }
}
