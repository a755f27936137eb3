/*
 * A transparent activity that receives a shared-device request by Intent, looks up the caller's
 * listener by key in UmaOperationHolder, and dispatches on SD_OPERATION_TYPE. Most types go
 * straight to SdDeviceOperation or SdUserOperation, and the activity finishes at once, leaving
 * results to the listener. User registration takes longer. It first checks for a shared face
 * template, then starts SdBioOperation on success, and calls SdUserOperation.registerUser only
 * when the biometric step returns status 1 under request code 101. onActivityResult later reads
 * the three fields that dispatchOperation sets.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaSharedDeviceDevkit;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationHolder;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

public class SdOperationActivity extends Activity  {

    private static final String logTag = SdOperationActivity.class.getSimpleName();

    /**
     * Package-visible and replaced on each dispatch; both the direct calls and the result handling
     * report to this one listener.
     */
    UmaDevKit.UmaOperationListener operationListener = null;
    private UmaSharedDeviceParameter sharedDeviceParameter = null;
    private String operationType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTransparentTheme();

        Intent intent = this.getIntent();
        dispatchOperation(intent);
    }

    protected void applyTransparentTheme() {
        int currentTheme = getApplicationInfo().theme;
        setTheme(currentTheme);
        Resources.Theme theme = getTheme();
        theme.applyStyle(R.style.SdkBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data can be null if the child was killed; it is then read as the -99 default.
        if(requestCode == 101) {
            int status = data != null ? data.getIntExtra("SD_STATUS_CODE", -99) : -99;
            // Status 1 continues the user operation and 2 becomes onCancel. Anything else becomes
            // onFailure with SD_AUTHENTICATION_FAIL, including the -99 default and the 0 that
            // SdBiometricsRequestActivity sends when it cancels.
            if (status == 1) {
                // Only the two user operation types have a follow-up; for any other type, status 1
                // does nothing here.
                switch (operationType) {
                    case "SD_OP_USER_REG":
                        // getIntent() supplies the original request Intent, the same one
                        // dispatchOperation received.
                        SdUserOperation.registerUser(getIntent(), sharedDeviceParameter, this, operationListener);
                        finish();
                        break;
                    case "SD_OP_USER_DEREG":
                        SdUserOperation.deregisterUser(getIntent(), sharedDeviceParameter, this, operationListener);
                        break;
                }
            } else if (status == 2){
                operationListener.onCancel();
            } else {
                operationListener.onFailure(
                        UmaStatusCode.SD_AUTHENTICATION_FAIL.getCode(), "Sd operation Fail");
            }
        }

        // Whatever the request code or status, the activity then reports RESULT_OK and closes.
        super.onActivityResult(requestCode, resultCode, data);

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The listener key, operation type and parameters are copied into fields before the switch, so
     * onActivityResult can use them after the biometric step.
     */
    private void dispatchOperation(Intent data) {
        // Get the input data
        operationListener = UmaOperationHolder.getOperationListener(data.getStringExtra("OPERATION_KEY_LISTENER_KEY"));
        operationType = data.getStringExtra("SD_OPERATION_TYPE");
        sharedDeviceParameter = (UmaSharedDeviceParameter)data.getSerializableExtra("SD_PARAMETERS");
        switch(operationType)
        {
            case "SD_OP_HAS_SHARED_TEMPLATE":
                SdDeviceOperation.hasSharedTemplate(data, sharedDeviceParameter, this, operationListener);
                finish();
                break;
            case "SD_OP_GET_AUTHENTICATORS":
                SdDeviceOperation.getAuthenticators(data, sharedDeviceParameter, this, operationListener);
                finish();
                break;
            case "SD_OP_DEVICE_REG":
                SdDeviceOperation.registerDevice(data, sharedDeviceParameter, this, operationListener);
                finish();
                break;
            case "SD_OP_DEVICE_DEREG":
                SdDeviceOperation.deregisterDevice(data, sharedDeviceParameter, this, operationListener);
                finish();
                break;
            case "SD_OP_USER_REG":
                // The path is built from URL-encoded tenant, app and user id, with the device id
                // appended as is. For example, tenant t, app a, user u1 and device d1 give
                // t/a/uma/v2/users/u1/sharedtemplates?userDeviceType=Android&deviceId=d1.
                String testUrl = Uri.encode(sharedDeviceParameter.getTenant()) + "/" +
                        Uri.encode(sharedDeviceParameter.getApp()) +
                        "/uma/v2/users/" +
                        Uri.encode(sharedDeviceParameter.getUserId()) +
                        "/sharedtemplates?userDeviceType=Android&deviceId=" +
                        sharedDeviceParameter.getDeviceId();
                // The path is paired with the base URL taken from the base_url extra of the
                // incoming Intent.
                NetworkMessage networkMessage =
                        new NetworkMessage(data.getStringExtra("base_url"), testUrl, null);

                // A new parameter object requests the has-template check with the face type; the
                // activity stays open until one of the callbacks below runs.
                UmaSharedDeviceDevkit.hasSharedTemplate(networkMessage, this, new UmaSharedDeviceParameter(
                        "SD_OP_HAS_SHARED_TEMPLATE", sharedDeviceParameter.getTenant(),
                        sharedDeviceParameter.getApp(), sharedDeviceParameter.getClientId(),
                        sharedDeviceParameter.getDeviceId(), "sd-face"),
                        new UmaDevKit.UmaOperationListener() {
                            @Override
                            public void onCancel() {
                                operationListener.onCancel();
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                                operationListener.onFailure(statusCode, message);
                                finish();
                            }

                            @Override
                            public void onSuccess(int statusCode, Intent intent) {
                                // On success the activity stays open, and it finishes in
                                // onActivityResult when the biometric step returns under code 101.
                                SdBioOperation.requestBiometricsOperation(
                                        SdOperationActivity.this,
                                        sharedDeviceParameter,
                                        operationType,
                                        "sd-face");
                            }
                        });
                break;
            case "SD_OP_USER_DEREG":
                SdUserOperation.deregisterUser(data, sharedDeviceParameter, this, operationListener);
                finish();
                break;
            // This is the last case, so it needs no break.
            case "SD_OP_USER_AUTH":
                SdUserOperation.authenticateUser(data, sharedDeviceParameter, this, operationListener);
                finish();
        }
    }

}
