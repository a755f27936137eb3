/*
 * Starts the shared-device user registration, authentication and deregistration flows. Each method
 * first checks that this device has a stored shared-device name for the parameters' tenant, app
 * and client. If not, it reports SD_NOT_REGISTERED_DEVICE at once. Otherwise it delegates to
 * SdDeviceOperation.authenticateUser with an operation-type string and forwards every callback
 * unchanged to the caller's listener. The boolean result tells whether the listener was already
 * called before returning (true) or the outcome is left to the delegated call (false).
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto.SdTxDataDto;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.security.SdLocalDataManager;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

final class SdUserOperation {

    private static final String logTag = SdUserOperation.class.getSimpleName();

    /**
     * Registration uses the op type SD_OP_USER_REG, the same string SdUmaExtension checks before
     * adding the full SD_USER_TEMPLATE to a response.
     */
    static boolean registerUser(final Intent serviceIntent, final UmaSharedDeviceParameter params, final Activity activity, final UmaDevKit.UmaOperationListener listener) {

        // A null name means no device id is stored under this tenant, app and client key. The
        // failure carries a null message, and true signals that the listener has already been
        // called.
        if (SdLocalDataManager.getSDDeviceName(activity, params) == null) {
            listener.onFailure(UmaStatusCode.SD_NOT_REGISTERED_DEVICE.getCode(), null);
            return true;
        }

        // The wrapper listener adds no behaviour of its own. User operations pass an SdTxDataDto
        // whose four fields are all empty strings.
        SdDeviceOperation.authenticateUser(serviceIntent, params, activity,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        listener.onFailure(statusCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent data) {
                        listener.onSuccess(statusCode, data);
                    }
                },
                "SD_OP_USER_REG",
                new SdTxDataDto("", "", "", ""));

        // False means any result reaches the listener through the delegated call.
        return false;
    }

    /**
     * Same flow as registerUser, with op type SD_OP_USER_AUTH.
     */
    static boolean authenticateUser(final Intent serviceIntent, final UmaSharedDeviceParameter params, final Activity activity, final UmaDevKit.UmaOperationListener listener) {

        if (SdLocalDataManager.getSDDeviceName(activity, params) == null) {
            listener.onFailure(UmaStatusCode.SD_NOT_REGISTERED_DEVICE.getCode(), null);
            return true;
        }

        // Callbacks are forwarded one to one, so status codes and messages reach the caller
        // exactly as produced.
        SdDeviceOperation.authenticateUser(serviceIntent, params, activity,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        listener.onFailure(statusCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent data) {
                        listener.onSuccess(statusCode, data);
                    }
                },
                "SD_OP_USER_AUTH",
                new SdTxDataDto("", "", "", ""));

        return false;
    }

    /**
     * Same flow with op type SD_OP_USER_DEREG. This method does not itself call
     * SdBioTemplateManager to delete any locally cached template.
     */
    static boolean deregisterUser(final Intent serviceIntent, final UmaSharedDeviceParameter params, final Activity activity, final UmaDevKit.UmaOperationListener listener) {

        if (SdLocalDataManager.getSDDeviceName(activity, params) == null) {
            listener.onFailure(UmaStatusCode.SD_NOT_REGISTERED_DEVICE.getCode(), null);
            return true;
        }

        // The only difference from the other two methods is the op-type string passed here.
        SdDeviceOperation.authenticateUser(serviceIntent, params, activity,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        listener.onFailure(statusCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent data) {
                        listener.onSuccess(statusCode, data);
                    }
                },
                "SD_OP_USER_DEREG",
                new SdTxDataDto("", "", "", ""));

        return false;
    }
}
