/*
 * Static byte helpers that keep no state: a single SHA-256 digest of a UTF-8 string, a key-salted
 * SHA-256 repeated 1000 times, and a byte-wise XOR of two arrays.
 */
package com.zennelor.nexsign.client.common_secure_lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.common.primitives.Bytes;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    /**
     * Returns null instead of throwing when SHA-256 or UTF-8 is unavailable, so callers must check
     * for null.
     */
    public static byte[] getSHA256Bytes(String originalText) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(originalText.getBytes("UTF-8"));

            return digest.digest();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {

        }

        return null;
    }

    /**
     * Appends a fixed key to the bytes, then applies SHA-256 1000
     * times in a row, each round hashing the previous 32-byte digest. Returns null when SHA-256 is
     * unavailable.
     */
    public static byte[] getSha256HashedValue(byte[] originalBytes) {
        String secretKey = "بجدية";
        // getBytes() with no argument uses the platform default charset, so the appended key bytes
        // follow that charset.
        byte[] retByte = Bytes.concat(originalBytes, secretKey.getBytes());
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        }

        if (md != null) {
            for (int i = 0; i < 1000; i++) {
                md.update(retByte);
                // digest() also resets md, so round 1 hashes the input plus key and rounds 2 to
                // 1000 each hash only the previous 32-byte digest.
                retByte = md.digest();
            }
            return retByte;
        } else {
            return null;
        }
    }

    /**
     * The result has b1.length bytes; b2 must be at least as long or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] xor(byte[] b1, byte[] b2) {
        byte result[] = new byte[b1.length];
        for (int i = 0; i < b1.length; i++) {
            result[i] = (byte) (b1[i] ^ b2[i]);
        }
        return result;
    }

}
