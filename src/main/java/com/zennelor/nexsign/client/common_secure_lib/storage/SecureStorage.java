package com.zennelor.nexsign.client.common_secure_lib.storage;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Key/value store in the app's private files: one file per entry, named by the base64url of its key.
 */
public class SecureStorage {

    private final File directory;

    public SecureStorage(Context context, String name) {
        this.directory = new File(context.getFilesDir(), "secure_storage/" + name);
    }

    private File entry(byte[] key) {
        return new File(directory, Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_WRAP));
    }

    public boolean store(byte[] key, byte[] data) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }

        try (FileOutputStream out = new FileOutputStream(entry(key))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when no entry exists for the key.
     */
    public byte[] getData(byte[] key) {
        File file = entry(key);
        if (!file.isFile()) {
            return null;
        }

        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isExist(byte[] key) {
        return entry(key).isFile();
    }

    public boolean remove(byte[] key) {
        return entry(key).delete();
    }

    public boolean modify(byte[] key, byte[] data) {
        return isExist(key) && store(key, data);
    }
}
