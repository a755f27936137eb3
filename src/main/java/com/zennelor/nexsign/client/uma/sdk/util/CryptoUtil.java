/*
 * Provides AES-CBC string encryption and decryption plus two SHA-256 helpers, all as static
 * methods with no shared state. encodeAES and decodeAES both build their cipher through
 * createCipher, so the key and IV that encrypted a string must be passed unchanged to decrypt it.
 * Ciphertext travels as URL-safe Base64 text. Cryptographic failures are logged and turned into a
 * null return rather than thrown, so callers must check for null.
 */
package com.zennelor.nexsign.client.uma.sdk.util;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final String logTag = CryptoUtil.class.getSimpleName();

    /**
     * The key string's UTF-8 bytes are used directly as the AES key, so they must come to 16, 24
     * or 32 bytes, and the IV bytes (taken with the platform default charset) must come to 16 for
     * CBC. Other lengths make init throw, which both public callers catch and turn into null.
     */
    private static Cipher createCipher(String key, String ivParam, int cipherMode)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] enableKey = key.getBytes("UTF-8");

        SecretKeySpec keySpec = new SecretKeySpec(enableKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(cipherMode, keySpec, new IvParameterSpec(ivParam.getBytes()));

        return cipher;
    }

    public static String decodeAES(String key, String encString, String ivParam) {
        // Any null argument short-circuits to null before a cipher is built, the same result a
        // decryption failure gives.
        if (key == null || encString == null || ivParam == null) {
            return null;
        }

        try {
            Cipher cipher = createCipher(key, ivParam, Cipher.DECRYPT_MODE);
            // Text that is not valid URL-safe Base64 raises IllegalArgumentException here, which
            // is why that exception is in the catch list. A wrong key or IV typically fails the
            // padding check in doFinal instead.
            byte[] decEnc = BaseEncoding.base64Url().decode(encString);
            byte[] secByte = cipher.doFinal(decEnc);

            return new String(secByte, "UTF-8");
        } catch (InvalidKeyException | BadPaddingException |
                InvalidAlgorithmParameterException | NoSuchPaddingException |
                NoSuchAlgorithmException | IllegalBlockSizeException |
                UnsupportedEncodingException | IllegalArgumentException e) {
            Log.e(logTag, e.toString());
            return null;
        }
    }

    public static String encodeAES(String key, String source, String ivParam) {
        if (key == null || source == null || ivParam == null) {
            return null;
        }

        try {
            Cipher cipher = createCipher(key, ivParam, Cipher.ENCRYPT_MODE);
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte source becomes one 16-byte
            // block, which Base64 encodes as 24 characters.
            byte[] secByte = cipher.doFinal(source.getBytes("UTF-8"));

            return BaseEncoding.base64Url().encode(secByte);
        } catch (InvalidKeyException | BadPaddingException |
                InvalidAlgorithmParameterException | NoSuchPaddingException |
                NoSuchAlgorithmException | IllegalBlockSizeException |
                UnsupportedEncodingException e) {
            Log.e(logTag, e.toString());
            return null;
        }
    }

    /**
     * Returns the 32-byte SHA-256 digest of the input's UTF-8 bytes. A null input throws
     * NullPointerException, which is not caught.
     */
    public static byte[] getSHA256Bytes(String input) {
        byte[] digestByte = null;

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(input.getBytes("UTF-8"));
            digestByte = sha256.digest();
            return digestByte;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e(logTag, e.toString());
            return null;
        }
    }

    public static byte[] getSha256AuthenticatorHash(byte[] authenticatorPublicKey) {
        // Fixed salt, encoded with the platform default charset and appended after the key bytes.
        final byte[] salt = "بجدية".getBytes();
        byte[] buffer = Bytes.concat(authenticatorPublicKey, salt);
        MessageDigest digest = null;
        int iterations = 1000;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException nsae) {
            Log.v(logTag, nsae.getMessage());
        }

        if (digest != null) {
            // The first round hashes key plus salt, and every later round hashes the previous
            // 32-byte result, because digest() also resets the MessageDigest. The value returned
            // is the 1000th digest.
            for (int i = 0; i < iterations; i++) {
                digest.update(buffer);
                buffer = digest.digest();
            }

            return buffer;
        } else {
            return null;
        }
    }
}
