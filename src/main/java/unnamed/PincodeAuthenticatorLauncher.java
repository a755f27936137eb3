/*
 * Starts the PIN code activity for registration or authentication, and supplies PincodeInfo as its
 * descriptor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;

public class PincodeAuthenticatorLauncher implements AuthLauncher {
    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new PincodeInfo();
    }

    @Override
    public final boolean launchAuthenticator(Context context, int mode, String appId, String id, String aaid) {
        // context must be an Activity, because the result is requested with
        // startActivityForResult; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, PincodeAuthenticatorActivity.class);
        intent.putExtra("callingAppId", appId);
        intent.putExtra("Id", id);

        String method;
        // Mode 101 maps to "verify_for_register" and 102 to "verify_for_authenticate"; any other
        // mode returns false and starts nothing.
        if (mode == 101) {
            method = "verify_for_register";
        } else if (mode == 102) {
            method = "verify_for_authenticate";
        } else {
            return false;
        }

        intent.putExtra("method", method);
        intent.putExtra("type", "pincode");
        intent.putExtra("vendor", "Example Vendor");
        // The calling activity receives request code 1001 back in onActivityResult. Passing 0 to
        // overridePendingTransition turns off the switch animations.
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {
    }
}
