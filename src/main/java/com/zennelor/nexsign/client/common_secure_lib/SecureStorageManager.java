package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

/**
 * Factory and configuration of the secure storages. The FIDO storage type chosen at start-up is
 * kept for good, so that other components read the same type back.
 */
public class SecureStorageManager {

    private static final String PREFERENCES = "nexsign_secure_storage";
    private static final String KEY_FIDO_STORAGE_TYPE = "fido_storage_type";

    public enum StorageType {
        WBC,
        TEE,
        KEYSTORE,
        SHARED_DEVICE_WBC,
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean initFIDOStorageType(Context context, StorageType type) {
        if (!isStorageTypeSupported(context, type)) {
            return false;
        }

        return preferences(context).edit().putString(KEY_FIDO_STORAGE_TYPE, type.name()).commit();
    }

    /**
     * Returns null until initFIDOStorageType has stored a type.
     */
    public static StorageType getLastInitedFIDOStorageType(Context context) {
        String name = preferences(context).getString(KEY_FIDO_STORAGE_TYPE, null);
        return name == null ? null : StorageType.valueOf(name);
    }

    /**
     * The TEE module is no longer shipped; every other type is backed by this device.
     */
    public static boolean isStorageTypeSupported(Context context, StorageType type) {
        return type != StorageType.TEE;
    }

    /**
     * Returns null when the type is not supported.
     */
    public static SecureStorage newSecureStorage(Context context, StorageType type) {
        if (!isStorageTypeSupported(context, type)) {
            return null;
        }

        return new SecureStorage(context, type.name());
    }
}
