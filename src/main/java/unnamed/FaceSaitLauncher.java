/*
 * Sends a register or authenticate request to FidoManagerConnectorActivity as Intent extras tagged
 * type facesait and vendor sait, then starts it for a result. newDescriptor creates a
 * FaceSaitInfo. The method returns whether the request code was recognised, and on true it has
 * already launched the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public class FaceSaitLauncher implements AuthLauncher {
    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new FaceSaitInfo();
    }

    @Override
    public final boolean launchAuthenticator(Context context, int requestCode, String appId, String id, String userName) {
        // The Context must really be an Activity. Any other Context fails this cast with
        // ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
        boolean bIsValid;

        switch (requestCode) {
            // register request
            case 101:
            // If either id or appId is null or empty, enrollment is skipped and only verification
            // is asked for. With appId "a" and id "u", the method is enroll_for_register and
            // appId, id and userName are all sent.
            if (id == null || id.isEmpty() || appId == null || appId.isEmpty()) {
                intent.putExtra("method", "verify_for_register");
            } else {
                intent.putExtra("method", "enroll_for_register");
                intent.putExtra("appId", appId);
                intent.putExtra("id", id);
                intent.putExtra("userName", userName);
            }

            bIsValid = true;

            break;

            // authenticate request
            case 102:
            intent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", appId);
            intent.putExtra("id", id);

            bIsValid = true;

            break;

            default:
            // An unknown request code adds no type or vendor and launches nothing.
            bIsValid = false;

            break;
        }

        if (bIsValid) {
            intent.putExtra("type", "facesait");
            intent.putExtra("vendor", "sait");

            // The launch always uses request code 1001. The animation override afterwards, with
            // both resources 0, removes the transition.
            activity.startActivityForResult(intent, 1001);

            activity.overridePendingTransition(0,
                    0);
        }

        return bIsValid;
    }

	@Override
	public void run() {

	}
}
