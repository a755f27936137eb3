/*
 * Lists the public-key encoding codes as short constants and maps each one to its constant name.
 * contains answers whether a code is registered, and stringValueOf reuses contains to return the
 * name or an empty string. Both take a primitive short, so there is no null case inside these
 * methods, and the code is boxed to Short for the map lookup.
 */
package com.zennelor.nexsign.spec.common.registry;

import java.util.HashMap;
import java.util.Map;

public final class PublicKeyFormat {
    /**
     * These codes are identifiers, not bit flags: 0x103 is RSA 2048 PSS DER, not the OR of 0x101
     * and 0x102.
     */
    public static final short ALG_KEY_COSE = 0x104;
    public static final short ALG_KEY_ECC_X962_DER = 0x101;
    public static final short ALG_KEY_ECC_X962_RAW = 0x100;
    public static final short ALG_KEY_Ed_DER = 0x301;
    public static final short ALG_KEY_Ed_RAW = 0x300;
    public static final short ALG_KEY_RSA_1024_PSS_DER = 0x203;
    public static final short ALG_KEY_RSA_1024_PSS_RAW = 0x202;
    public static final short ALG_KEY_RSA_2048_PKCS15_DER = 0x124;
    public static final short ALG_KEY_RSA_2048_PKCS15_RAW = 0x121;
    public static final short ALG_KEY_RSA_2048_PSS_DER = 0x103;
    public static final short ALG_KEY_RSA_2048_PSS_RAW = 0x102;
    public static final short ALG_KEY_RSA_3072_PKCS15_DER = 0x125;
    public static final short ALG_KEY_RSA_3072_PKCS15_RAW = 0x122;
    /**
     * Within the 3072 and 4096 PSS pairs, the raw and DER codes interleave (raw 0x111 and 0x112,
     * DER 0x113 and 0x114). So DER is not raw plus one here, as it is for 2048.
     */
    public static final short ALG_KEY_RSA_3072_PSS_DER = 0x113;
    public static final short ALG_KEY_RSA_3072_PSS_RAW = 0x111;
    public static final short ALG_KEY_RSA_4096_PKCS15_DER = 0x126;
    public static final short ALG_KEY_RSA_4096_PKCS15_RAW = 0x123;
    public static final short ALG_KEY_RSA_4096_PSS_DER = 0x114;
    public static final short ALG_KEY_RSA_4096_PSS_RAW = 0x112;

    /**
     * All 19 constants are registered, each under a distinct code, so contains is true for exactly
     * these values and false for any other short, such as 0x105.
     */
    private static Map<Short, String> sPublicKeyAlgorithm = new HashMap<>();

    static {
        sPublicKeyAlgorithm.put(ALG_KEY_ECC_X962_RAW, "ALG_KEY_ECC_X962_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_ECC_X962_DER, "ALG_KEY_ECC_X962_DER");

        sPublicKeyAlgorithm.put(ALG_KEY_RSA_2048_PSS_RAW, "ALG_KEY_RSA_2048_PSS_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_3072_PSS_RAW, "ALG_KEY_RSA_3072_PSS_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_4096_PSS_RAW, "ALG_KEY_RSA_4096_PSS_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_2048_PSS_DER, "ALG_KEY_RSA_2048_PSS_DER");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_3072_PSS_DER, "ALG_KEY_RSA_3072_PSS_DER");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_4096_PSS_DER, "ALG_KEY_RSA_4096_PSS_DER");

        sPublicKeyAlgorithm.put(ALG_KEY_RSA_2048_PKCS15_RAW, "ALG_KEY_RSA_2048_PKCS15_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_3072_PKCS15_RAW, "ALG_KEY_RSA_3072_PKCS15_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_4096_PKCS15_RAW, "ALG_KEY_RSA_4096_PKCS15_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_2048_PKCS15_DER, "ALG_KEY_RSA_2048_PKCS15_DER");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_3072_PKCS15_DER, "ALG_KEY_RSA_3072_PKCS15_DER");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_4096_PKCS15_DER, "ALG_KEY_RSA_4096_PKCS15_DER");

        sPublicKeyAlgorithm.put(ALG_KEY_RSA_1024_PSS_RAW, "ALG_KEY_RSA_1024_PSS_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_RSA_1024_PSS_DER, "ALG_KEY_RSA_1024_PSS_DER");

        sPublicKeyAlgorithm.put(ALG_KEY_Ed_RAW, "ALG_KEY_Ed_RAW");
        sPublicKeyAlgorithm.put(ALG_KEY_Ed_DER, "ALG_KEY_Ed_DER");

        sPublicKeyAlgorithm.put(ALG_KEY_COSE, "ALG_KEY_COSE");
    }

    // Prevents instantiation.
    private PublicKeyFormat() {
        throw new AssertionError();
    }

    /**
     * Determines whether public key format belongs to one of supported format.
     *
     * @param algorithmNumber
     *            Algorithm number.
     * @return boolean Returns whether the format is supported.
     */
    public static boolean contains(short algorithmNumber) {
        return sPublicKeyAlgorithm.containsKey(algorithmNumber);
    }

    /**
     * Converts public key algorithm to string format.
     *
     * @param algorithmNumber
     *            Algorithm number.
     * @return String String type of algorithm.
     */
    public static String stringValueOf(short algorithmNumber) {
        // Returns, for example, ALG_KEY_Ed_DER for 0x301, and an empty string for an unregistered
        // code.
        return contains(algorithmNumber) ? sPublicKeyAlgorithm.get(algorithmNumber) : "";
    }
}
