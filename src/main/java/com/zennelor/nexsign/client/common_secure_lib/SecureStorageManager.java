package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;

/**
 * Factory and configuration of the secure storages. The FIDO storage type chosen at start-up is
 * kept for good, so that other components read the same type back.
 */
public class SecureStorageManager {

    private static final String PREFERENCES = "nexsign_secure_storage";
    private static final String KEY_FIDO_STORAGE_TYPE = "fido_storage_type";

    /**
     * The current storage type: the one last initialised, WBC until then.
     */
    private static StorageType type = StorageType.WBC;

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
        // Unsupported types (TEE) are refused before anything is stored.
        if (!isStorageTypeSupported(context, type)) {
            return false;
        }

        // commit rather than apply, so false means the type was not saved and the current type
        // stays as it was.
        if (!preferences(context).edit().putString(KEY_FIDO_STORAGE_TYPE, type.name()).commit()) {
            return false;
        }

        SecureStorageManager.type = type;
        return true;
    }

    /**
     * Returns null until initFIDOStorageType has stored a type.
     */
    public static StorageType getLastInitedFIDOStorageType(Context context) {
        // Reads the preferences on every call and resets the cached type to the stored one.
        String name = preferences(context).getString(KEY_FIDO_STORAGE_TYPE, null);
        if (name == null) {
            return null;
        }

        // valueOf throws IllegalArgumentException for a stored name that is no longer in the enum,
        // so enum names must stay stable.
        type = StorageType.valueOf(name);
        return type;
    }

    public static StorageType getType() {
        return type;
    }

    public static boolean isStorageTypeForSharedDevice(Context context) {
        // False when no type is stored.
        return getLastInitedFIDOStorageType(context) == StorageType.SHARED_DEVICE_WBC;
    }

    /**
     * The TEE module is no longer shipped; every other type is backed by this device.
     */
    public static boolean isStorageTypeSupported(Context context, StorageType type) {
        return type != StorageType.TEE;
    }

    /**
     * A TEE storage only reports the device status (it has no TEE).
     */
    public static SecureStorage newSecureStorage(Context context, StorageType type) {
        // Each type has its own directory named by type.name(). Renaming a constant leaves its
        // stored data behind.
        return new SecureStorage(context, type.name());
    }

    /**
     * The storage of the current type.
     */
    public static SecureStorage newSecureStorage(Context context) {
        // Refreshes the type from the preferences first. With nothing stored it keeps the cached
        // type, which is WBC at start.
        getLastInitedFIDOStorageType(context);
        return newSecureStorage(context, type);
    }

    /**
     * The shared-device storage of the templates wrapped by one key.
     */
    public static SecureStorage newWBCSecureStorageForSharedTemplate(Context context, byte[] wrappedKey) {
        SecureStorage storage = newSecureStorage(context, StorageType.SHARED_DEVICE_WBC);
        // URL_SAFE keeps '/' out, so the name is one relative segment and each wrapped key gets
        // its own directory under the shared-device storage.
        storage.setFilePath(Base64.encodeToString(CommonUtil.getSHA256Bytes(new String(wrappedKey)), Base64.URL_SAFE | Base64.NO_WRAP));
        return storage;
    }
}
