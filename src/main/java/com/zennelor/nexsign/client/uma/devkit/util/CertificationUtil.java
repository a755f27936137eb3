/*
 * Builds and signs nested TLV byte structures for an assertion, packs a hash and a signature into
 * confirmation data, and manages key pairs through a secure storage of WBC type. generateAssertion
 * assembles the attested data, signs it through sign, and wraps both results. Every key-facing
 * method creates a fresh SecureStorage and sets its main context before it makes any key call.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import com.google.common.io.BaseEncoding;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class CertificationUtil {
    /**
     * Each ByteBuffer is allocated to the exact sum of its parts, so array() returns only the
     * concatenated TLVs with no spare bytes. The attested-data TLV is both embedded in the result
     * and the exact bytes that get signed, so any change to its fields changes the signature.
     */
    public static byte[] generateAssertion(Context context, byte[] keyId, String inputData, byte[] challenge)
            throws IOException {
        //generate AttestedData
        byte[] tlvVersion = TlvUtil.getTlv(10504, (short) 1);

        String base64 = BaseEncoding.base64().encode(inputData.getBytes("UTF-8"));
        byte[] hash = base64.getBytes("UTF-8");
        // The value is the first 32 bytes of the Base64 text, not a digest. Arrays.copyOfRange
        // pads with zeros when the text is shorter: for example, input "abc" encodes to "YWJj",
        // which gives 4 bytes followed by 28 zero bytes.
        byte[] tlvHash = TlvUtil.getTlv(10508, Arrays.copyOfRange(hash, 0, 32));

        byte[] tlvCounter = TlvUtil.getTlv(10528, 1);
        byte[] tlvChallenge = TlvUtil.getTlv(10519, challenge);

        ByteBuffer buffer = ByteBuffer.allocate(tlvVersion.length + tlvHash.length + tlvCounter.length + tlvChallenge.length);
        buffer.put(tlvVersion);
        buffer.put(tlvHash);
        buffer.put(tlvCounter);
        buffer.put(tlvChallenge);

        byte[] tlvAttestedData = TlvUtil.getTlv(14628, buffer.array());

        //sign AttestedData
        byte[] tlvVersion2 = TlvUtil.getTlv(10504, (short) 1);
        byte[] signData = sign(context, keyId, tlvAttestedData, 3);
        byte[] tlvSignData = TlvUtil.getTlv(10510, signData);

        ByteBuffer assertBuffer = ByteBuffer.allocate(tlvVersion2.length + tlvAttestedData.length + tlvSignData.length);
        assertBuffer.put(tlvVersion2);
        assertBuffer.put(tlvAttestedData);
        assertBuffer.put(tlvSignData);

        return TlvUtil.getTlv(14627, assertBuffer.array());
    }

    public static byte[] generateConfirmationData(byte[] hash, byte[] signedHash, int algorithm) {
        byte[] tlvAlgorithm = TlvUtil.getTlv(10507, algorithm);
        byte[] tlvHash = TlvUtil.getTlv(10509, hash);
        byte[] tlvSignature = TlvUtil.getTlv(10510, signedHash);

        ByteBuffer buffer = ByteBuffer.allocate(tlvAlgorithm.length + tlvHash.length + tlvSignature.length);
        buffer.put(tlvAlgorithm);
        buffer.put(tlvHash);
        buffer.put(tlvSignature);

        return TlvUtil.getTlv(10508, buffer.array());
    }

    public static byte[] generateKey(Context context, byte[] keyId, int algorithm) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        secureStorage.setMainContext(context);

        // An existing key under the same id is removed first, so generateKeyPair runs on an empty
        // slot for that id.
        if (secureStorage.isKeyExist(keyId))
            secureStorage.removeKey(keyId);
        return secureStorage.generateKeyPair(keyId, algorithm);
    }

    public static boolean isExist(Context context, byte[] keyId) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        secureStorage.setMainContext(context);

        return secureStorage.isKeyExist(keyId);
    }

    public static boolean removeKey(Context context, byte[] keyId) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        secureStorage.setMainContext(context);

        return secureStorage.removeKey(keyId);
    }

    public static byte[] sign(Context context, byte[] keyId, byte[] data, int algorithm) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        secureStorage.setMainContext(context);

        return secureStorage.signData(keyId, data, algorithm);
    }
}
