package com.zennelor.nexsign.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Names of the flags set in a bit-field value of the spec registries (KeyProtection,
 * UserVerification, ...).
 */
public final class BitFields {

    private BitFields() {
    }

    /**
     * Joins, lowest bit first, the names of every key whose bits are all set in value, e.g.
     * "KEY_PROTECTION_SOFTWARE | KEY_PROTECTION_TEE"; a key of 0 is named only for the value 0.
     * Returns "" when no name matches.
     */
    public static <K extends Number & Comparable<K>> String stringValueOf(Map<K, String> names, K value) {
        long bits = value.longValue();
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by key, so names come out lowest flag first whatever the order of the
        // given map.
        for (Map.Entry<K, String> entry : new TreeMap<>(names).entrySet()) {
            long flag = entry.getKey().longValue();
            // Under the AND test a key of 0 would match every value, so it matches only 0. With
            // flags 1 and 2, value 3 names both.
            if (flag == 0 ? bits == 0 : (bits & flag) == flag) {
                sb.append(sb.length() == 0 ? "" : " | ").append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
