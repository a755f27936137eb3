/*
 * Adds shared-device entries to the extension map of a UMA request or response, using the
 * biometric template cached on this device for the current user. Both methods read SD_USR_ID and
 * SD_BIO_TYPE from the parameters' extension map and build the same app key ("SD" + tenant + app +
 * client id) and user key ("SD" + user id + bio type) that SdBioTemplateManager uses to store
 * templates. A found template is compressed and Base64-encoded, and a SHA-256 hash of that string
 * is added. The map returned by getExtension is written to and then returned.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import com.google.common.io.BaseEncoding;

import android.content.Context;
import android.util.Log;

import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.security.SdBioTemplateManager;
import com.zennelor.nexsign.client.uma.devkit.util.CompressionUtil;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.io.IOException;
import java.util.Map;

public final class SdUmaExtension {

    private static final String logTag = SdUmaExtension.class.getSimpleName();

    private SdUmaExtension() {}

    /**
     * Expired cache entries are pruned first, so templates past their expiry time are deleted
     * before the lookup. Returns null only when there is no extension map. Otherwise it always
     * returns the map with the device type, user id and verification code set. SD_TEMPLATE_HASH is
     * added only when a template was found, compressed and hashed.
     */
    public static Map<String, String> addRequestExtensionForSharedDevice(Context context, UmaParameters umaParameters) {

        Map<String, String> extensionList = umaParameters.getExtension();
        if (extensionList == null) {
            return null;
        }

        String bioType = extensionList.get("SD_BIO_TYPE");
        String userId = extensionList.get("SD_USR_ID");

        SdBioTemplateManager.checkAndRemoveExpiredCache(context, "SD" + umaParameters.getTenant() + umaParameters.getApp() + umaParameters.getClientId());

        // Example: tenant "t1", app "a", client "c", user "u7", bio type "FACE" look up app key
        // "SDt1ac" and user key "SDu7FACE".
        byte[] template = SdBioTemplateManager.getBiometricsTemplateFile(context, "SD" + umaParameters.getTenant() + umaParameters.getApp() + umaParameters.getClientId(), "SD" + userId + bioType);

        String templateStr = null;

        if (template != null) {
            try {
                byte[] compressed = CompressionUtil.compress(template);
                templateStr = BaseEncoding.base64().encode(compressed);
            } catch (IOException e) {
                // A compression failure is only logged: templateStr stays null, so the hash is
                // skipped but the remaining entries are still written.
                Log.d(logTag, e.toString());
            }

            if (templateStr != null) {
                // The hash covers the Base64 text, not the compressed bytes, so any comparison has
                // to hash the same encoded string.
                byte[] templateHash = CryptoUtil.getSHA256Bytes(templateStr);
                if (templateHash != null) {
                    extensionList.put("SD_TEMPLATE_HASH", BaseEncoding.base64().encode(templateHash));
                }
            }
        }
        extensionList.put("SD_SHARED_DEVICE_USR_OP_TYPE", extensionList.get("SD_SHARED_DEVICE_USR_OP_TYPE"));
        extensionList.put("SD_USR_DVC_TYPE", "SD_ANDROID");
        extensionList.put("SD_USR_ID", userId);
        extensionList.put("SD_USR_VRF_CTN", UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType));

        return extensionList;
    }

    /**
     * Unlike the request variant, this does not prune expired entries. It returns null, with
     * nothing written to the map, when SD_BIO_TYPE is absent, when no template is stored, or when
     * compression fails.
     */
    public static Map<String, String> addResponseExtensionForSharedDevice(Context context, UmaParameters umaParameters) {

        Map<String, String> extensionList = umaParameters.getExtension();
        if (extensionList == null) {
            return null;
        }

        if (extensionList.containsKey("SD_BIO_TYPE")) {

            String bioType = extensionList.get("SD_BIO_TYPE");
            String userId = extensionList.get("SD_USR_ID");

            byte[] template = SdBioTemplateManager.getBiometricsTemplateFile(context, "SD" + umaParameters.getTenant() + umaParameters.getApp() + umaParameters.getClientId(), "SD" + userId + bioType);

            if (template != null) {
                String templateStr;

                try {
                    byte[] compressed = CompressionUtil.compress(template);
                    templateStr = BaseEncoding.base64().encode(compressed);
                } catch (IOException e) {
                    Log.d(logTag, e.getMessage());

                    return null;
                }

                byte[] templateHash = CryptoUtil.getSHA256Bytes(templateStr);

                // The full encoded template is sent only for the registration operation. Other
                // operations carry just the hash.
                if ("SD_OP_USER_REG".equals(extensionList.get("SD_SHARED_DEVICE_USR_OP_TYPE"))) {
                    extensionList.put("SD_USER_TEMPLATE", templateStr);
                }

                // A null hash drops only SD_TEMPLATE_HASH. The other entries below are still set.
                if (templateHash != null) {
                    extensionList.put("SD_TEMPLATE_HASH", BaseEncoding.base64().encode(templateHash));
                }
                extensionList.put("SD_SHARED_DEVICE_USR_OP_TYPE", extensionList.get("SD_SHARED_DEVICE_USR_OP_TYPE"));
                extensionList.put("SD_USR_VRF_CTN", UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType));
                extensionList.put("SD_USR_DVC_TYPE", "SD_ANDROID");
                return extensionList;
            }
        }

        return null;
    }
}
