/*
 * Maps this module's storage-type enum onto SecureStorageManager's types and hands support checks,
 * initialisation and storage creation to that manager. Each public method first converts the
 * requested type through convertStorageTypeUmaToUaf. newSecureStorage wraps the storage it
 * receives in UmaSecureStorage, or returns null when none could be allocated.
 */
package com.zennelor.nexsign.client.uma.storage;

import android.content.Context;
import android.util.Log;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.util.ArrayList;
import java.util.List;

public class UmaStorageKit {

    private static final String TAG = UmaStorageKit.class.getSimpleName();

    public enum UmaStorageType {
        WBC,
        @Deprecated TEE,
        KEYSTORE,
        SHARED_DEVICE_WBC,
    }

    /**
     * WBC has no case and keeps the WBC default set above. A null argument throws
     * NullPointerException at the switch.
     */
    private static SecureStorageManager.StorageType convertStorageTypeUmaToUaf(UmaStorageType umaStorageType) {
        SecureStorageManager.StorageType uafStorageType = SecureStorageManager.StorageType.WBC;
        switch (umaStorageType) {
            case KEYSTORE:
                uafStorageType = SecureStorageManager.StorageType.KEYSTORE;
                break;
            case SHARED_DEVICE_WBC:
                uafStorageType = SecureStorageManager.StorageType.SHARED_DEVICE_WBC;
                break;
            case TEE:
                uafStorageType = SecureStorageManager.StorageType.TEE;
                break;
        }

        return uafStorageType;
    }

    public static List<UmaStorageType> getSupportedStorageType(Context context) {
        List<UmaStorageType> storageTypeList = new ArrayList<>();

        // Only these three types are probed, in this order, so SHARED_DEVICE_WBC never appears in
        // the result even on devices that support it. The deprecated TEE is still checked and
        // returned when supported.
        UmaStorageType[] storageTypes = {UmaStorageType.WBC, UmaStorageType.TEE, UmaStorageType.KEYSTORE};

        for (UmaStorageType storageType : storageTypes) {
            // Each probe calls the manager separately, so the list keeps probe order and holds no
            // duplicates.
            if (isStorageTypeSupported(context, storageType)) {
                storageTypeList.add(storageType);
            }
        }

        return storageTypeList;
    }

    public static boolean initializeStorage(Context context, UmaStorageType umaStorageType) {
        return SecureStorageManager.initFIDOStorageType(context, convertStorageTypeUmaToUaf(umaStorageType));
    }

    public static boolean isStorageTypeSupported(Context context, UmaStorageType umaStorageType) {
        return SecureStorageManager.isStorageTypeSupported(context, convertStorageTypeUmaToUaf(umaStorageType));
    }

    public static UmaSecureStorage newSecureStorage(Context context, UmaStorageType umaStorageType) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context, convertStorageTypeUmaToUaf(umaStorageType));
        // Callers of newSecureStorage must handle this null result; it is only logged at debug
        // level.
        if (secureStorage == null) {
            Log.d(TAG, "Unable to allocate secure storage");
            return null;
        }

        return new UmaSecureStorage(secureStorage);
    }
}
