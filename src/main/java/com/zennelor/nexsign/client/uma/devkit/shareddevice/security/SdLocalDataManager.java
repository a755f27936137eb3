/*
 * Keeps the shared-device id registered for a tenant, app and client id in SecureStorage. All
 * three public methods derive the same key through buildStorageKey. A value saved by
 * saveSDDeviceName is therefore what getSDDeviceName returns and removeSDDeviceName deletes.
 * SdUserOperation treats a null from getSDDeviceName as an unregistered device.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.security;

import android.app.Activity;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

public final class SdLocalDataManager {

    private static final String logTag = SdLocalDataManager.class.getSimpleName();

    private SdLocalDataManager() {}

    /**
     * The key is a SHA-256 of "SDDevice" + tenant + app + client id, Base64 URL-safe encoded. The
     * 32 bytes give 44 characters ending in one '=', and a trailing newline is added because
     * NO_WRAP is not set. All three callers use the same encoding, so lookups stay consistent.
     */
    private static byte[] buildStorageKey(UmaSharedDeviceParameter umaSharedDeviceParameter) {
        String key = "SDDevice" + umaSharedDeviceParameter.getTenant() + umaSharedDeviceParameter.getApp()
                + umaSharedDeviceParameter.getClientId();
        return Base64.encodeToString(CryptoUtil.getSHA256Bytes(key), Base64.URL_SAFE).getBytes();
    }

    public static String getSDDeviceName(Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(activity);
        byte[] keyBytes = buildStorageKey(umaSharedDeviceParameter);
        byte[] deviceId = secureStorage.getData(keyBytes);

        if (deviceId != null) {
            // The bytes are turned back into text with the platform default charset, the same one
            // getBytes used when they were stored.
            return new String(deviceId);
        }
        return null;
    }

    public static boolean removeSDDeviceName(Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(activity);
        byte[] keyBytes = buildStorageKey(umaSharedDeviceParameter);
        return secureStorage.remove(keyBytes);
    }

    public static boolean saveSDDeviceName(Activity activity, UmaSharedDeviceParameter umaSharedDeviceParameter) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(activity);
        byte[] keyBytes = buildStorageKey(umaSharedDeviceParameter);
        // The stored value is the parameter's device id.
        return secureStorage.store(keyBytes, umaSharedDeviceParameter.getDeviceId().getBytes());
    }
}
