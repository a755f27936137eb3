/*
 * Static converters between the shared-device parameter object and the general UmaParameters used
 * by devkit calls. Device and user conversions copy the same base fields and both set the B2B
 * system type and the shared-device flag. User operations also carry Base64 transaction text and
 * an extension map, and convertToSharedUmaParametersForRequestBiometricsOperations reads the
 * SD_USR_ID entry of that map back.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice;

import android.util.Base64;

import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;

import java.util.HashMap;

public class SdMessageConverter {

    public static UmaSharedDeviceParameter convertToSharedUmaParametersForRequestBiometricsOperations(
            UmaParameters umaParameters) {

        // The operation and the last constructor argument are empty strings; only tenant, app,
        // client id and device id are copied across, and the user id comes from the extension map.
        UmaSharedDeviceParameter param = new UmaSharedDeviceParameter("", umaParameters.getTenant(),
                umaParameters.getApp(), umaParameters.getClientId(), umaParameters.getDeviceId(), "");
        // The cast expects the SD_USR_ID extension value to be a String, which is how
        // convertToUmaParametersForUserOp stores it.
        param.setUserId((String) umaParameters.getExtension().get("SD_USR_ID"));

        return param;
    }

    public static UmaParameters convertToUmaParametersForDeviceOp(UmaSharedDeviceParameter sdParameters) {
        // The device id is passed in both of the two adjacent slots that follow app, and
        // authenticators and client id follow with nulls around them.
        UmaParameters umaParameters = new UmaParameters(sdParameters.getOperation(), sdParameters.getTenant(),
                sdParameters.getApp(), sdParameters.getDeviceId(), sdParameters.getDeviceId(), null,
                sdParameters.getTargetAuthenticators(), sdParameters.getClientId(), null, null, null);

        umaParameters.setAuthorizationCode(sdParameters.getAuthorizationCode());
        umaParameters.setSystemTypeCode("B2B");
        umaParameters.setSharedDeviceOp(true);

        return umaParameters;
    }

    public static UmaParameters convertToUmaParametersForUserOp(UmaSharedDeviceParameter sdParameters,
            String txDataString, String SDOperationType) {

        // The transaction text is turned into bytes with the platform default charset and encoded
        // as URL-safe Base64 with no line breaks and with padding kept. For example, {} becomes
        // e30=.
        UmaParameters umaParameters = new UmaParameters(sdParameters.getOperation(), sdParameters.getTenant(),
                sdParameters.getApp(), sdParameters.getDeviceId(), sdParameters.getDeviceId(), null,
                sdParameters.getTargetAuthenticators(), sdParameters.getClientId(), null,
                Base64.encodeToString(txDataString.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP), "exttc-text");

        umaParameters.setAuthorizationCode(sdParameters.getAuthorizationCode());
        umaParameters.setSystemTypeCode("B2B");
        umaParameters.setSharedDeviceOp(true);

        // These keys are read back elsewhere: SD_USR_ID by the biometrics converter above, and
        // SDOperationType is stored as given.
        HashMap<String, String> extensionMap = new HashMap<>();
        extensionMap.put("SD_BIO_TYPE", sdParameters.getBioType());
        extensionMap.put("SD_USR_ID", sdParameters.getUserId());
        extensionMap.put("SD_SHARED_DEVICE_USR_OP_TYPE", SDOperationType);

        umaParameters.setExtension(extensionMap);

        return umaParameters;
    }

}
