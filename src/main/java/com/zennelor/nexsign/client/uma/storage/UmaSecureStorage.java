package com.zennelor.nexsign.client.uma.storage;

import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

/**
 * Secure Storage for UMA.
 */
public class UmaSecureStorage {

    private final SecureStorage secureStorage;

    /**
     * Package-private, so instances come only from UmaStorageKit.newSecureStorage.
     */
    UmaSecureStorage(SecureStorage secureStorage) {
        this.secureStorage = secureStorage;
    }

    /**
     * Get data from storage.
     *
     * @param key key
     * @return stored data
     */
    public byte[] getData(byte[] key) {
        return secureStorage.getData(key);
    }

    /**
     * Check if the data exists from storage.
     *
     * @param key key
     * @return true if exists, false if not exists
     */
    public boolean isExist(byte[] key) {
        return secureStorage.isExist(key);
    }

    /**
     * Modify data to storage.
     *
     * @param key  key
     * @param data data
     * @return true if success, false if failed
     */
    public boolean modify(byte[] key, byte[] data) {
        return secureStorage.modify(key, data);
    }

    /**
     * Remove data from storage.
     *
     * @param key key
     * @return true if success, false if failed
     */
    public boolean remove(byte[] key) {
        return secureStorage.remove(key);
    }

    /**
     * Store data to storage.
     *
     * @param key  key
     * @param data data
     * @return true if success, false if failed
     */
    public boolean store(byte[] key, byte[] data) {
        return secureStorage.store(key, data);
    }
}
