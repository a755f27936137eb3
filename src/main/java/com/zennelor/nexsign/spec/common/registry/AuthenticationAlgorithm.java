/*
 * Registers the signature-algorithm codes as short constants and maps each one to its constant
 * name. Unlike the flag registries beside it, these codes are plain identifiers rather than bits,
 * so contains checks for an exact key and stringValueOf returns the single matching name or an
 * empty string. stringValueOf goes through contains before reading the table. The table is built
 * once in the static initializer, and the shown methods only read it afterwards.
 */
package com.zennelor.nexsign.spec.common.registry;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticationAlgorithm {
    /**
     * Each code stands alone, and combining codes has no meaning: 0x3 is the PSS SHA-256 raw code,
     * not the OR of the two SECP256R1 codes 0x1 and 0x2.
     */
    public static final short ALG_SIGN_ED25519_EDDSA_SHA512_DER = 0x52;
    public static final short ALG_SIGN_ED25519_EDDSA_SHA512_RAW = 0x12;
    /**
     * 0xfa and 0xfb are 250 and 251, still positive as shorts, so they sit above every other code
     * in the table.
     */
    public static final short ALG_SIGN_RSA1024SSA_PSS_SHA256_DER = (short) 0xfb;
    public static final short ALG_SIGN_RSA1024SSA_PSS_SHA256_RAW = (short) 0xfa;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA1_DER = 0x4f;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW = 0xf;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA256_DER = 0x4c;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW = 0xc;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA384_DER = 0x4d;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW = 0xd;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA512_DER = 0x4e;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW = 0xe;
    public static final short ALG_SIGN_RSASSA_PSS_SHA1_DER = 0x71;
    public static final short ALG_SIGN_RSASSA_PSS_SHA1_RAW = 0x31;
    public static final short ALG_SIGN_RSASSA_PSS_SHA256_DER = 0x4;
    public static final short ALG_SIGN_RSASSA_PSS_SHA256_RAW = 0x3;
    public static final short ALG_SIGN_RSASSA_PSS_SHA384_DER = 0x4a;
    public static final short ALG_SIGN_RSASSA_PSS_SHA384_RAW = 0xa;
    public static final short ALG_SIGN_RSASSA_PSS_SHA512_DER = 0x4b;
    public static final short ALG_SIGN_RSASSA_PSS_SHA512_RAW = 0xb;
    public static final short ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER = 0x9;
    public static final short ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW = 0x8;
    public static final short ALG_SIGN_SECP256K1_ECDSA_SHA256_DER = 0x6;
    public static final short ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW = 0x5;
    /**
     * Most DER codes here are the raw code plus 0x40, such as 0x10 and 0x50. The SECP256R1, PSS
     * SHA-256, SECP256K1, EMSA and RSA1024 pairs instead differ by one, so no single rule turns a
     * raw code into its DER code.
     */
    public static final short ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 0x2;
    public static final short ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW = 0x1;
    public static final short ALG_SIGN_SECP384R1_ECDSA_SHA384_DER = 0x50;
    public static final short ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW = 0x10;
    public static final short ALG_SIGN_SECP521R1_ECDSA_SHA512_DER = 0x51;
    public static final short ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW = 0x11;
    /**
     * SM2 has only a raw code; no DER counterpart is defined or registered.
     */
    public static final short ALG_SIGN_SM2_SM3_RAW = 0x7;

    /**
     * Keys are boxed Short values, so lookups must also use Short: an Integer holding the same
     * number is never equal to a Short key and would not be found.
     */
    private static Map<Short, String> sAuthenticationAlgorithm = new HashMap<>();

    static {
        // Each of the 31 constants above is put exactly once under its own name. A new constant
        // that is not added here is reported as unregistered by contains and printed as an empty
        // string.
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW,
                "ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW,
                "ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW,
                "ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_ED25519_EDDSA_SHA512_RAW,
                "ALG_SIGN_ED25519_EDDSA_SHA512_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP256R1_ECDSA_SHA256_DER,
                "ALG_SIGN_SECP256R1_ECDSA_SHA256_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP384R1_ECDSA_SHA384_DER,
                "ALG_SIGN_SECP384R1_ECDSA_SHA384_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP521R1_ECDSA_SHA512_DER,
                "ALG_SIGN_SECP521R1_ECDSA_SHA512_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_ED25519_EDDSA_SHA512_DER,
                "ALG_SIGN_ED25519_EDDSA_SHA512_DER");

        // HashMap ignores insertion order, so these groups only aid reading and do not affect
        // lookups.
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA1_RAW,
                "ALG_SIGN_RSASSA_PSS_SHA1_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA256_RAW,
                "ALG_SIGN_RSASSA_PSS_SHA256_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA384_RAW,
                "ALG_SIGN_RSASSA_PSS_SHA384_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA512_RAW,
                "ALG_SIGN_RSASSA_PSS_SHA512_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA1_DER,
                "ALG_SIGN_RSASSA_PSS_SHA1_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA256_DER,
                "ALG_SIGN_RSASSA_PSS_SHA256_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA384_DER,
                "ALG_SIGN_RSASSA_PSS_SHA384_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PSS_SHA512_DER,
                "ALG_SIGN_RSASSA_PSS_SHA512_DER");

        sAuthenticationAlgorithm.put(ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW,
                "ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_SECP256K1_ECDSA_SHA256_DER,
                "ALG_SIGN_SECP256K1_ECDSA_SHA256_DER");

        sAuthenticationAlgorithm.put(ALG_SIGN_RSA1024SSA_PSS_SHA256_RAW,
                "ALG_SIGN_RSA1024SSA_PSS_SHA256_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSA1024SSA_PSS_SHA256_DER,
                "ALG_SIGN_RSA1024SSA_PSS_SHA256_DER");

        sAuthenticationAlgorithm.put(ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW,
                "ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER,
                "ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER");

        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW,
                "ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW,
                "ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW,
                "ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW,
                "ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA1_DER,
                "ALG_SIGN_RSASSA_PKCSV15_SHA1_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA256_DER,
                "ALG_SIGN_RSASSA_PKCSV15_SHA256_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA384_DER,
                "ALG_SIGN_RSASSA_PKCSV15_SHA384_DER");
        sAuthenticationAlgorithm.put(ALG_SIGN_RSASSA_PKCSV15_SHA512_DER,
                "ALG_SIGN_RSASSA_PKCSV15_SHA512_DER");

        sAuthenticationAlgorithm.put(ALG_SIGN_SM2_SM3_RAW,
                "ALG_SIGN_SM2_SM3_RAW");
    }

    // Prevents instantiation.
    private AuthenticationAlgorithm() {
        // Throwing, rather than leaving the body empty, also stops construction through
        // reflection.
        throw new AssertionError();
    }

    /**
     * Whether the authentication algorithm number is a registered one.
     * 
     * @param authenticationAlgorithm
     *            Number of the authentication algorithm.
     * @return boolean Returns whether it is registered.
     */
    public static boolean contains(Short authenticationAlgorithm) {
        // Only an exact key match counts. For example, 0x52 is found, while 0x13, which lies
        // between registered codes, is not.
        return authenticationAlgorithm != null
                && sAuthenticationAlgorithm.containsKey(authenticationAlgorithm);
    }

    /**
     * Converts AuthenticationAlgorithm to string type.
     *
     * @param authenticationAlgorithm
     *            Authentication algorithm.
     * @return String String type of authentication algorithm.
     */
    public static String stringValueOf(Short authenticationAlgorithm) {
        // Returns the registered name, such as ALG_SIGN_SM2_SM3_RAW for 0x7, and an empty string
        // for null or an unknown code, never null.
        return authenticationAlgorithm != null && contains(authenticationAlgorithm)
                ? sAuthenticationAlgorithm.get(authenticationAlgorithm)
                : "";
    }
}
