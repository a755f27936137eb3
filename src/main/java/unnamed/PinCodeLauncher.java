/*
 * Starts PincodeAuthenticatorActivity for a result with request code 1001 and always passes the
 * caller's app id and id. Operation 101 gives verify_for_register and 102 verify_for_authenticate;
 * any other operation returns false before the activity starts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;

public class PinCodeLauncher implements AuthLauncher {

    @Override
    public AuthenticatorDescriptor newDescriptor() {
        return new PinCodeAuthenticatorInfo();
    }

    @Override
    public boolean launchAuthenticator(Context context, int operation, String appId, String id, String extra) {
        String value;
        // The context must be an Activity or the cast throws. The extras here are "callingAppId"
        // and "Id", not the "appId" and "id" keys FidoConnectorLauncher uses.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, PincodeAuthenticatorActivity.class);
        intent.putExtra("callingAppId", appId);
        intent.putExtra("Id", id);
        if (operation == 101) {
            value = "verify_for_register";
        } else if (operation != 102) {
            return false;
        } else {
            value = "verify_for_authenticate";
        }
        intent.putExtra("method", value);
        intent.putExtra("type", "pincode");
        intent.putExtra("vendor", "example vendor");
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {}
}
