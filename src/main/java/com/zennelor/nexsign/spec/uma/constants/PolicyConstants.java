/*
 * Maps the four UAF policy names to integer verification codes in both directions. A Guava BiMap
 * filled once in the static block backs every lookup. The isUaf overloads test membership from
 * either side, and toCode and toName translate.
 */
package com.zennelor.nexsign.spec.uma.constants;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public class PolicyConstants {
    public static final String POLICY_UAF_FINGERPRINT = "uaf-fingerprint";
    public static final String POLICY_UAF_FACE = "uaf-face";
    public static final String POLICY_UAF_VOICE = "uaf-voice";
    public static final String POLICY_UAF_IRIS = "uaf-iris";

    /**
     * Each code is a distinct single bit, which keeps the BiMap values unique; a repeated value
     * would make put in the static block throw IllegalArgumentException.
     */
    public static final int VOICE_VERIFICATION = 0x00000008;
    public static final int FINGERPRINT_VERIFICATION = 0x00000002;
    public static final int FACE_VERIFICATION = 0x00000010;
    public static final int IRIS_VERIFICATION = 0x00000040;

    // Two-way mapping between policy names and verification codes
    private static BiMap<String, Integer> mapper = HashBiMap.create();
    static {
        mapper.put(POLICY_UAF_FINGERPRINT, FINGERPRINT_VERIFICATION);
        mapper.put(POLICY_UAF_FACE, FACE_VERIFICATION);
        mapper.put(POLICY_UAF_VOICE, VOICE_VERIFICATION);
        mapper.put(POLICY_UAF_IRIS, IRIS_VERIFICATION);
    }

    public static boolean isUaf(String policy) {
        return mapper.containsKey(policy);
    }

    public static boolean isUaf(int code) {
        return mapper.inverse().containsKey(code);
    }

    public static int toCode(String policy) {
        // An unknown policy gives null from get, and unboxing it to int throws
        // NullPointerException, so check isUaf first.
        return mapper.get(policy);
    }

    public static String toName(int code) {
        // Returns null for an unregistered code, for example 0x4.
        return mapper.inverse().get(code);
    }
}
