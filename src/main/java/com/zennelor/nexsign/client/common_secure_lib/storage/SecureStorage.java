package com.zennelor.nexsign.client.common_secure_lib.storage;

import android.content.Context;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Key/value store in the app's private files: one file per entry, named by the base64url of its key.
 * Its key pairs are EC P-256 (public key as X.509 DER, ECDSA-SHA256 DER signatures), kept apart
 * from the entries.
 */
public class SecureStorage {

    public interface CommonInterface {
        void onFinish(boolean result);
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk"};

    private final File base;
    private final File keys;
    private File directory;

    public SecureStorage(Context context, String name) {
        this.base = new File(context.getFilesDir(), "secure_storage/" + name);
        // The keys directory is fixed at construction; setFilePath moves only the entries.
        this.keys = new File(context.getFilesDir(), "secure_storage/" + name + ".keys");
        this.directory = base;
    }

    private static File entry(File directory, byte[] key) {
        // URL_SAFE keeps '/' out, so each key maps to one file name. Example: the key {0xFB, 0xFF}
        // gives "-_8=", with the padding kept.
        return new File(directory, Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_WRAP));
    }

    private File entry(byte[] key) {
        return entry(directory, key);
    }

    private static boolean write(File file, byte[] data) {
        File directory = file.getParentFile();
        // Directories are created on the first write to them.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }

        // FileOutputStream truncates the file, so a store replaces any earlier data under the key.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] read(File file) {
        // A missing entry, or a directory under that name, reads as null instead of throwing.
        if (!file.isFile()) {
            return null;
        }

        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Later entries go to this directory: an absolute path as given, a relative one under this
     * storage's own directory.
     */
    public void setFilePath(String path) {
        File file = new File(path);
        // Relative paths resolve against base, not the current directory, so repeated calls don't
        // nest.
        directory = file.isAbsolute() ? file : new File(base, path);
    }

    public void setMainContext(Context context) {
    }

    public boolean store(byte[] key, byte[] data) {
        return write(entry(key), data);
    }

    /**
     * Returns null when no entry exists for the key.
     */
    public byte[] getData(byte[] key) {
        return read(entry(key));
    }

    public boolean isExist(byte[] key) {
        return entry(key).isFile();
    }

    public boolean remove(byte[] key) {
        // False when there was no entry to delete.
        return entry(key).delete();
    }

    public boolean modify(byte[] key, byte[] data) {
        // Only overwrites an existing entry. A missing one returns false without being created.
        return isExist(key) && store(key, data);
    }

    /**
     * Makes a new EC P-256 key pair under the key id, replacing any earlier one. Returns the public
     * key (X.509 DER), or null on failure.
     */
    public byte[] generateKeyPair(byte[] keyId, int algorithm) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            // The private key is kept as its PKCS#8 encoding, which signData reads back. If the
            // write fails, the new pair is dropped.
            return write(entry(keys, keyId), pair.getPrivate().getEncoded()) ? pair.getPublic().getEncoded() : null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Returns the DER ECDSA-SHA256 signature of the data with the key id's private key, or null if
     * there is no such key.
     */
    public byte[] signData(byte[] keyId, byte[] data, int algorithm) {
        byte[] privateKey = read(entry(keys, keyId));
        if (privateKey == null) {
            return null;
        }

        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // A key file that is not a valid PKCS#8 EC key gives null, the same as a missing key.
            signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public boolean isKeyExist(byte[] keyId) {
        return entry(keys, keyId).isFile();
    }

    public boolean removeKey(byte[] keyId) {
        return entry(keys, keyId).delete();
    }

    /**
     * True when a su binary or a superuser app is found on the device.
     */
    public boolean checkRooting() {
        // Only these fixed paths are checked, and any one of them existing is enough.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * These storages are software only: the device offers them no TEE.
     */
    public DeviceStatusType getDeviceStatus(Context context) {
        return DeviceStatusType.TEE_NOT_SUPPORTED;
    }

    /**
     * There is no TEE to provision: the listener hears at once that it did not happen.
     */
    public boolean provisioning(CommonInterface listener) {
        // The listener is called synchronously, before this method returns.
        listener.onFinish(false);
        return false;
    }
}
