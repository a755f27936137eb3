/*
 * Hashes the bytes with MessageDigest and returns uppercase hex, two characters per byte. An
 * unknown algorithm becomes McareFrameworkException.
 */
package app.mcare.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import framework.McareFrameworkException;

public class HashUtil {

    /**
     * Hex digest of the bytes; a null algorithm means SHA-256.
     */
    public static String hash(String algorithm, byte[] data) throws McareFrameworkException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm == null ? "SHA-256" : algorithm).digest(data)) {
                // Negative bytes format unsigned, for example -1 gives FF.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new McareFrameworkException(e.getMessage());
        }
    }
}
