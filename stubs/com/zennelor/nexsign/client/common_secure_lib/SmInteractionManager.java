package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.util.Base64;

import com.google.common.io.ByteStreams;
import com.google.common.primitives.Bytes;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native secure module (white-box cryptography, TEE) of the secure-storage
 * library. It keeps the credentials in the same software store and EC P-256 keys as SecureStorage:
 * one directory per authenticator (key) and app id (iv), one entry per key id holding the key
 * handle access token, the sign counter and the user name. Full basic attestation signs with the
 * test key pair shipped in the assets (attestation_key.der, attestation_cert.der).
 */
public class SmInteractionManager {

    private static final int NOT_FOUND = 1;
    private static final int TOKEN_MISMATCH = 2;
    private static final int TOKEN_LENGTH = 32;

    private final Context context;

    public SmInteractionManager(Context context, String dataDir, byte[] androidId) {
        this.context = context;
    }

    public void setTaBinary(int id, String taId, Context context) {
    }

    private SecureStorage storage(int mode, String path) {
        SecureStorage storage = SecureStorageManager.newSecureStorage(context,
                mode == 1 ? SecureStorageManager.StorageType.TEE : SecureStorageManager.StorageType.WBC);
        storage.setFilePath(new File(context.getFilesDir(), "secure_module/" + mode + path).getPath());
        return storage;
    }

    private static String name(byte[] key, byte[] iv) {
        return Base64.encodeToString(CommonUtil.getSha256HashedValue(Bytes.concat(key, iv)), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private SecureStorage records(int mode, byte[] key, byte[] iv) {
        return storage(mode, "/" + name(key, iv));
    }

    private static ByteBuffer record(SecureStorage records, byte[] keyId) throws SecurityMgrErrorException {
        byte[] data = records.getData(keyId);
        if (data == null) {
            throw new SecurityMgrErrorException(NOT_FOUND);
        }
        return ByteBuffer.wrap(data);
    }

    private static byte[] token(SecureStorage records, byte[] keyId) {
        byte[] data = records.getData(keyId);
        return data == null ? null : Arrays.copyOf(data, TOKEN_LENGTH);
    }

    private byte[] asset(String name) throws SecurityMgrErrorException {
        try (InputStream in = context.getAssets().open(name)) {
            return ByteStreams.toByteArray(in);
        } catch (IOException e) {
            throw new SecurityMgrErrorException(NOT_FOUND);
        }
    }

    /**
     * With no key id the data is signed by the attestation key; otherwise by the key id's key,
     * which a given token must unlock.
     */
    public byte[] signData(int flag, int mode, int version, byte[] data, byte[] keyId, byte[] token,
                           byte[] key, byte[] iv) throws SecurityMgrErrorException {
        if (keyId == null) {
            try {
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(asset("attestation_key.der"))));
                signature.update(data);
                return signature.sign();
            } catch (GeneralSecurityException e) {
                throw new SecurityMgrErrorException(NOT_FOUND);
            }
        }
        if (token != null && !Arrays.equals(token, token(records(mode, key, iv), keyId))) {
            throw new SecurityMgrErrorException(TOKEN_MISMATCH);
        }
        byte[] signature = storage(mode, "").signData(keyId, data, version);
        if (signature == null) {
            throw new SecurityMgrErrorException(NOT_FOUND);
        }
        return signature;
    }

    public byte[] getData(int mode, int type, byte[] key) throws SecurityMgrErrorException {
        return storage(mode, "").getData(key);
    }

    public boolean store(int mode, int type, byte[] key, byte[] value) throws SecurityMgrErrorException {
        return storage(mode, "").store(key, value);
    }

    public boolean remove(int mode, byte[] key) throws SecurityMgrErrorException {
        return storage(mode, "").remove(key);
    }

    public boolean isExist(int mode, byte[] key) throws SecurityMgrErrorException {
        return storage(mode, "").isExist(key);
    }

    public byte[] getCertification(int mode, int version, byte[] aaid) throws SecurityMgrErrorException {
        return asset("attestation_cert.der");
    }

    /**
     * Makes a key pair under a new random key id and records the user for it. The registration
     * counter counts the registrations of this authenticator and app id.
     */
    public RegistrationInfoData generateRegInfo(int mode, int version, byte[] khaToken, byte[] userName,
                                                byte[] a, byte[] b, byte[] c, byte[] d, byte[] key, byte[] iv)
            throws SecurityMgrErrorException {
        byte[] keyId = new byte[32];
        new SecureRandom().nextBytes(keyId);
        byte[] publicKey = storage(mode, "").generateKeyPair(keyId, version);
        byte[] record = ByteBuffer.allocate(TOKEN_LENGTH + 4 + userName.length)
                .put(khaToken, 0, TOKEN_LENGTH).putInt(0).put(userName).array();
        SecureStorage counters = storage(mode, "");
        byte[] counterKey = ("RegInformation" + name(key, iv)).getBytes();
        byte[] stored = counters.getData(counterKey);
        int regCounter = stored == null ? 1 : Integer.parseInt(new String(stored)) + 1;
        if (publicKey == null || !records(mode, key, iv).store(keyId, record)
                || !counters.store(counterKey, String.valueOf(regCounter).getBytes())) {
            throw new SecurityMgrErrorException(NOT_FOUND);
        }
        return new RegistrationInfoData(keyId, publicKey, 0, regCounter);
    }

    public int getSignCounter(int mode, int version, byte[] keyId, byte[] key, byte[] iv) throws SecurityMgrErrorException {
        SecureStorage records = records(mode, key, iv);
        ByteBuffer record = record(records, keyId);
        int counter = record.getInt(TOKEN_LENGTH) + 1;
        record.putInt(TOKEN_LENGTH, counter);
        records.modify(keyId, record.array());
        return counter;
    }

    public byte[] getUsername(int mode, int type, byte[] keyId, byte[] key, byte[] iv) throws SecurityMgrErrorException {
        byte[] record = record(records(mode, key, iv), keyId).array();
        return Arrays.copyOfRange(record, TOKEN_LENGTH + 4, record.length);
    }

    public List<byte[]> getUsernameList(int mode, int type, List<byte[]> keyIds, byte[] key, byte[] iv)
            throws SecurityMgrErrorException {
        List<byte[]> userNames = new ArrayList<>();
        for (byte[] keyId : keyIds) {
            userNames.add(getUsername(mode, type, keyId, key, iv));
        }
        return userNames;
    }

    /**
     * Removes the key id, or with none every key of the authenticator and app id. Returns 2 (and
     * removes nothing) when a key is missing or the token is not the one it was registered with.
     */
    public short destroyUserInfo(int flag, int mode, int version, byte[] khaToken, byte[] keyId, byte[] key, byte[] iv)
            throws SecurityMgrErrorException {
        SecureStorage records = records(mode, key, iv);
        List<byte[]> keyIds = new ArrayList<>();
        if (keyId != null) {
            keyIds.add(keyId);
        } else {
            File[] files = new File(context.getFilesDir(), "secure_module/" + mode + "/" + name(key, iv)).listFiles();
            for (File file : files == null ? new File[0] : files) {
                keyIds.add(Base64.decode(file.getName(), Base64.URL_SAFE));
            }
        }
        for (byte[] id : keyIds) {
            if (!Arrays.equals(khaToken, token(records, id))) {
                return TOKEN_MISMATCH;
            }
        }
        for (byte[] id : keyIds) {
            records.remove(id);
            storage(mode, "").removeKey(id);
        }
        return 0;
    }
}
