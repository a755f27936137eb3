/*
 * Starts SdBiometricsRequestActivity for a result with request code 101, passing the shared-device
 * parameters, the user operation type and the biometric type as extras; the calling activity's
 * onActivityResult receives the outcome under that code.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;

public class SdBioOperation {

    public static void requestBiometricsOperation(Activity activity, UmaSharedDeviceParameter sdParam, String type,
                                                  String bioType) {

        Intent intent = new Intent(activity, SdBiometricsRequestActivity.class);
        intent.putExtra("SD_PARAMETERS", sdParam);
        intent.putExtra("SD_SHARED_DEVICE_USR_OP_TYPE", type);
        intent.putExtra("SD_BIO_TYPE", bioType);
        activity.startActivityForResult(intent, 101);
    }
}
