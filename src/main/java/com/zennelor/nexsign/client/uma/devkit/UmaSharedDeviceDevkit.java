/*
 * Launches shared-device operations by starting SdOperationActivity from the caller's Activity.
 * Each of the seven public methods differs only in the operation code it passes to startOperation.
 * startOperation registers the listener with UmaOperationHolder and puts only the returned key
 * into the Intent, together with the five NetworkMessage strings and the shared-device parameters.
 * The public methods return as soon as startActivity has been called.
 */
package com.zennelor.nexsign.client.uma.devkit;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationHolder;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.operation.SdOperationActivity;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;

public final class UmaSharedDeviceDevkit {
    /**
     * The extra names used here form the contract with SdOperationActivity, so a renamed key on
     * this side is not found on the other. The listener is registered before startActivity, so it
     * is already held by UmaOperationHolder if that call throws.
     */
    private static void startOperation(Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, NetworkMessage networkMessage, UmaDevKit.UmaOperationListener umaOperationListener, String operation) {
        String key = UmaOperationHolder.addOperationListener(umaOperationListener);
        Intent intent = new Intent(activity, SdOperationActivity.class);
        intent.putExtra("base_url", networkMessage.getBaseUrl());
        intent.putExtra("request_path", networkMessage.getRequestPath());
        intent.putExtra("request_param", networkMessage.getRequestParam());
        intent.putExtra("response_path", networkMessage.getResponsePath());
        intent.putExtra("response_param", networkMessage.getResponseParam());
        intent.putExtra("SD_OPERATION_TYPE", operation);
        // This putExtra call only compiles because UmaSharedDeviceParameter is Serializable or
        // Parcelable.
        intent.putExtra("SD_PARAMETERS", umaSharedDeviceParameter);
        intent.putExtra("OPERATION_KEY_LISTENER_KEY", key);
        activity.startActivity(intent);
    }

    /**
     * Each entry point has the same argument list and forwards it unchanged. Only the SD_OP_ code
     * picks what SdOperationActivity is asked to do.
     */
    public static void deviceDeregister(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_DEVICE_DEREG");
    }

    public static void deviceRegister(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_DEVICE_REG");
    }

    public static void getAuthenticators(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_GET_AUTHENTICATORS");
    }

    public static void hasSharedTemplate(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_HAS_SHARED_TEMPLATE");
    }

    public static void userAuthenticate(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_USER_AUTH");
    }

    public static void userDeregister(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_USER_DEREG");
    }

    public static void userRegister(NetworkMessage networkMessage, Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter, UmaDevKit.UmaOperationListener umaOperationListener) {
        startOperation(activity, umaSharedDeviceParameter, networkMessage, umaOperationListener, "SD_OP_USER_REG");
    }
}
