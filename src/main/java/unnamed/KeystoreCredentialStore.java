/*
 * Implements CredentialStore over a keystore-backed SecureStorage whose files live in a directory
 * derived from the key and IV. Registration makes a random 32-byte key id and generates a key pair
 * for it. It bumps a per-appId counter stored under "RegInformation" plus the appId, and stores a
 * serialized StoredRecord of token and length-prefixed user name under the key id. Later calls
 * deserialize that record: the first 32 bytes are compared with a token, the user name is read
 * after them, and the counter is incremented. signAttestation returns an empty array and
 * getAttestationCert null.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecureStorageIOException;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationCert;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import serialization.ListSerializer;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Bytes;

class KeystoreCredentialStore implements CredentialStore {
    /**
     * Path ending in a slash, used both by storage.setFilePath and by the directory scans in
     * deleteUser and removeCredentialFiles.
     */
    private final String storageDir;
    private final int protocolVersion;
    private final SecureStorage storage;

    KeystoreCredentialStore(Context context, byte[] keyBytes, byte[] ivBytes) {
        this.storage = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.KEYSTORE);

        // The directory, in the app's files, is named by the Base64 of SHA-256(key XOR iv), encoded
        // with flags 9 (no wrap, URL-safe).
        this.storageDir = context.getFilesDir() + "/" + Base64.encodeToString(CommonUtil.getSha256HashedValue(CommonUtil.xor(keyBytes, ivBytes)), 9) + "/";
        // Set right after creation so every later storage call works inside this per-key
        // directory.
        this.storage.setFilePath(this.storageDir);

        this.protocolVersion = 3;
    }

    // Deletes every stored entry except the registration counters.
    private boolean removeCredentialFiles() {
        // Each file name is decoded with the same flags 9 before the counter check. It returns
        // false only when the directory is missing; delete results are not checked, so true does
        // not mean that every file went.
        File file = new File(this.storageDir);
        if (!file.isDirectory()) {
            return false;
        }
        for (File entry : file.listFiles()) {
            if (!new String(Base64.decode(entry.getName().getBytes(), 9)).contains("RegInformation")) {
                entry.delete();
            }
        }
        return true;
    }

    /**
     * Returns the first 32 bytes of the record payload, which is the khaToken saved by
     * generateRegInfo, or null when no entry exists.
     */
    private byte[] readKeyHash(byte[] key) {
        byte[] data = this.storage.getData(key);
        if (data == null) {
            return null;
        }
        StoredRecord storeData = (StoredRecord) ListSerializer.deserialize(data);

        return Arrays.copyOfRange(storeData.payload, 0, 32);
    }


    @Override
    public final byte[] sign(byte[] keyId, byte[] data, byte[] token) {
        // token is not used; keyId names the key pair made in generateRegInfo.
        return this.storage.signData(data, keyId, this.protocolVersion);
    }

    @Override
    public final byte[] getData(byte[] key) {
        return this.storage.getData(key);
    }

    @Override
    public final List<byte[]> getUsernames(List<byte[]> keys) {
        // Returns null as soon as any key has no user name and drops names already collected; an
        // empty key list gives an empty list.
        ArrayList arrayList = new ArrayList();
        for (byte[] key : keys) {
            byte[] username = getUsername(key);
            if (username == null) {
                return null;
            }
            arrayList.add(username);
        }
        return arrayList;
    }

    @Override
    public final byte[] signAttestation(byte[] keyBytes, byte[] data, byte[] token) {
        return new byte[0];
    }

    @Override
    public final short deleteUserWithKey(byte[] khaToken, byte[] key) {
        // Returns 2 if a non-null token differs from the record's first 32 bytes, including when
        // no record exists, since readKeyHash then gives null.
        if (!Arrays.equals(khaToken, readKeyHash(key))) {
            return 2;
        }
        // Returns 0 when the key is absent or its removal succeeds, and 1 only when it exists and
        // remove fails.
        if (!(this.storage.isExist(key) && !this.storage.remove(key))) {
            return 0;
        }
        return 1;
    }

    @Override
    public final boolean removeData(byte[] key) {
        return this.storage.remove(key);
    }

    @Override
    public final boolean storeData(byte[] key, byte[] value) {
        return this.storage.store(key, value);
    }

    @Override
    public final boolean hasData(byte[] key) {
        return this.storage.isExist(key);
    }

    @Override
    public final AttestationCert getAttestationCert(byte[] key) {
        return null;
    }

    @Override
    public final int incrementSignCounter(byte[] key) {
        // Reads, adds one and writes back with modify, returning the new value: a fresh record
        // goes from 0 to 1, and a stored 4 becomes 5. Any read or write failure gives -1.
        byte[] data = this.storage.getData(key);
        if (data == null) {
            return -1;
        }
        StoredRecord storeData = (StoredRecord) ListSerializer.deserialize(data);
        storeData.signCounter += 1;

        if (!this.storage.modify(key, ListSerializer.serialize(storeData))) {
            return -1;
        }
        return storeData.signCounter;
    }

    @Override
    public final RegistrationInfoData generateRegInfo(byte[] khaToken, byte[] userName, byte[] appId) {
        // The 32 random bytes serve both as the key-pair alias and as the storage key of the user
        // record.
        byte[] keyId = new byte[32];
        new SecureRandom().nextBytes(keyId);
        byte[] generateKeyPair = this.storage.generateKeyPair(keyId, this.protocolVersion);
        if (generateKeyPair == null) {
            return null;
        }
        int signCounter = 0;
        // The appId bytes are decoded with the default charset. Entries whose decoded names
        // contain "RegInformation" are skipped by removeCredentialFiles and deleteUser, so these
        // counters survive user deletion.
        String counterKey = "RegInformation" + new String(appId, 0, appId.length);
        if (this.storage.isExist(counterKey.getBytes())) {
            byte[] data = this.storage.getData(counterKey.getBytes());
            if (data == null) {
                return null;
            }
            // parseInt throws NumberFormatException on non-numeric data, and a value of 0 or less
            // aborts. For example, a stored "3" is rewritten as "4" and 4 is returned; a first
            // registration for an appId stores "1".
            signCounter = Integer.parseInt(new String(data, 0, data.length));
            if (signCounter <= 0) {
                return null;
            }
            signCounter++;
            if (!this.storage.modify(counterKey.getBytes(), String.valueOf(signCounter).getBytes())) {
                return null;
            }
        } else if (!this.storage.store(counterKey.getBytes(), "1".getBytes())) {
            return null;
        } else {
            signCounter = 1;
        }

        // These checks run after key-pair generation and the counter update, so a null token or
        // name throws only after both have happened.
        Preconditions.checkNotNull(khaToken, "khaToken is NULL");
        Preconditions.checkNotNull(userName, "userName is NULL");

        // length-prefixed user name, appended to the token
        byte[] userNameField = new byte[(userName.length + 1)];
        // The length is stored in one byte; getUsername reads it back as an unsigned value.
        userNameField[0] = (byte) userName.length;
        System.arraycopy(userName, 0, userNameField, 1, userName.length);
        // With a 32-byte token and the name "bob", the payload is 36 bytes: the token at 0 to 31,
        // the value 3 at 32 and the name at 33 to 35.
        byte[] recordData = Bytes.concat(khaToken, userNameField);
        StoredRecord storedRecord = new StoredRecord(recordData);

        if (!this.storage.store(keyId, ListSerializer.serialize(storedRecord))) {
            return null;
        }

        // Carries the key id, the bytes from generateKeyPair, 0 and the per-appId counter; the
        // record's own signCounter starts separately at 0.
        return new RegistrationInfoData(keyId, generateKeyPair, 0, signCounter);
    }

    @Override
    public final short deleteUser(byte[] khaToken) {
        // Every non-counter entry must hold this token: one mismatch returns 2 and deletes
        // nothing. With no directory, matches stays true and removeCredentialFiles then returns
        // false, giving 1.
        boolean matches = true;
        File file = new File(this.storageDir);
        if (file.isDirectory()) {
            for (File entry : file.listFiles()) {
                if (!new String(Base64.decode(entry.getName().getBytes(), 9)).contains("RegInformation") && !Arrays.equals(khaToken, readKeyHash(Base64.decode(entry.getName().getBytes(), 9)))) {
                    matches = false;
                    break;
                }
            }
        }
        if (!matches) {
            return 2;
        }
        try {
            if (false) {
                throw (SecureStorageIOException) null;
            }
            if (!removeCredentialFiles()) {
                return 1;
            }
            return 0;
        } catch (SecureStorageIOException e) {
            e.getMessage();
        }

        return 1;
    }

    @Override
    public final byte[] getUsername(byte[] key) {
        byte[] data = this.storage.getData(key);
        if (data == null) {
            return null;
        }
        StoredRecord storeData = (StoredRecord) ListSerializer.deserialize(data);
        byte[] payload = storeData.payload;

        int offset = 32 + 1;
        // Reads the unsigned length byte at index 32 and copies that many bytes from index 33; in
        // the "bob" example, length 3 gives bytes 33 to 35.
        return Arrays.copyOfRange(payload, offset, (payload[32] & 0xFF) + offset);
    }
}
