/*
 * A transparent activity that builds a fido URL for an external biometrics component from a
 * shared-device user operation, launches that component, and passes its result code back to its
 * own caller as the SD_STATUS_CODE extra. Missing extras, an unknown biometric type or a
 * SecurityException on launch end it at once with status RESULT_CANCELED, which is 0. It always
 * finishes with RESULT_OK itself, so callers must read the status from the extra, not from the
 * result code.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;

public class SdBiometricsRequestActivity extends Activity {

    private static final String logTag = SdBiometricsRequestActivity.class.getSimpleName();

    private String bioType = null;
    private String SDoperationType = null;

    private void finishWithStatus(int status) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SD_STATUS_CODE", status);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Applies the app theme, puts the transparent style on top, removes the title bar and turns
     * off the transition animation. requestWindowFeature must run before any content is set, which
     * is why onCreate calls this first.
     */
    protected void applyTransparentTheme() {
        int currentTheme = getApplicationInfo().theme;
        setTheme(currentTheme);
        Resources.Theme theme = getTheme();
        theme.applyStyle(R.style.SdkBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentTheme();

        launchBiometricsOperation();
    }

    private void launchBiometricsOperation() {
        bioType = getIntent().getStringExtra("SD_BIO_TYPE");
        SDoperationType = getIntent().getStringExtra("SD_SHARED_DEVICE_USR_OP_TYPE");
        UmaSharedDeviceParameter param =
                (UmaSharedDeviceParameter) getIntent().getSerializableExtra("SD_PARAMETERS");

        // Only the two strings are checked here; the parameters object is read later, when the ids
        // are built.
        if (bioType == null || SDoperationType == null) {
            finishWithStatus(Activity.RESULT_CANCELED);
            return;
        }

        Intent intent = null;
        // Only the three sd- biometric types are launched; any other value ends with
        // RESULT_CANCELED.
        switch (bioType) {
            case "sd-face":
            case "sd-voice":
            case "sd-face-voice":
                intent = new Intent();
                ComponentName mComponentName = new ComponentName(this,
                        "com.zennelor.nexsign.client.biometricsmanager.OperationManager");
                intent.setComponent(mComponentName);

                // Template id example: user id u1 with bio type sd-face gives SDu1sd-face, and the
                // same value is sent again as userName.
                String templateID = "SD"
                        + param.getUserId() + bioType;

                // The app id is SD followed by tenant, app and client id with no separators; for
                // example tenant t, app a and client c give SDtac.
                String appID = "SD"
                        + param.getTenant()
                        + param.getApp()
                        + param.getClientId();
                String url = "";
                switch (SDoperationType) {
                    // Registration enrolls a new template, while deregistration and authentication
                    // both verify against the existing one.
                    case "SD_OP_USER_REG":

                        url = "fido://fidomanagerlib?method="
                                + "enroll_for_register&type="
                                + UAFAuthenticatorChecker.getBiometricsType(bioType)
                                + "&vendor=" + "sensory"
                                + "&id=" + templateID
                                + "&appId=" + appID;

                        break;
                    case "SD_OP_USER_DEREG":
                    case "SD_OP_USER_AUTH":

                        url = "fido://fidomanagerlib?method="
                                + "verify_for_authenticate&type="
                                + UAFAuthenticatorChecker.getBiometricsType(bioType)
                                + "&vendor=" + "sensory"
                                + "&id=" + templateID
                                + "&appId=" + appID;
                        break;
                    // Any other operation type deletes the template; this URL has no vendor and
                    // puts appId before id.
                    default:

                        url = "fido://fidomanagerlib?method="
                                + "delete_template&type="
                                + UAFAuthenticatorChecker.getBiometricsType(bioType)
                                + "&appId=" + appID
                                + "&id=" + templateID;

                        break;
                }
                // Added for every operation type; registration, for example, ends in
                // ...&id=SDu1sd-face&appId=SDtac&userName=SDu1sd-face.
                url += "&userName=" + templateID;
                intent.setData(Uri.parse(url));
                break;
            default:
                finishWithStatus(Activity.RESULT_CANCELED);
                return;
        }
        try {
            // If starting the component throws a SecurityException, the activity finishes with
            // RESULT_CANCELED and does not wait for a result.
            startActivityForResult(intent, 0);
        } catch (SecurityException ex) {
            Log.e(logTag, "Exception : " + ex);
            finishWithStatus(Activity.RESULT_CANCELED);
        }
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code is passed on unchanged as the status, whatever the request code.
        finishWithStatus(resultCode);
    }
}
