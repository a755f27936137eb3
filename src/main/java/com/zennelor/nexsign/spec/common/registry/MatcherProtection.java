package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.util.HashMap;
import java.util.Map;

/**
 * contains() accepts only the three exact values listed. A combination such as 1|2 = 3 is
 * rejected, even though stringValueOf() is given the same table.
 */
public final class MatcherProtection {
    public static final short MATCHER_PROTECTION_ON_CHIP = 0x4;
    public static final short MATCHER_PROTECTION_SOFTWARE = 0x1;
    public static final short MATCHER_PROTECTION_TEE = 0x2;

    private static Map<Short, String> sMatcherProtection = new HashMap<>();

    static {
        sMatcherProtection.put(MATCHER_PROTECTION_SOFTWARE, "MATCHER_PROTECTION_SOFTWARE");
        sMatcherProtection.put(MATCHER_PROTECTION_TEE, "MATCHER_PROTECTION_TEE");
        sMatcherProtection.put(MATCHER_PROTECTION_ON_CHIP, "MATCHER_PROTECTION_ON_CHIP");
    }

    // Prevents instantiation.
    private MatcherProtection() {
        // Thrown so that reflective construction also fails.
        throw new AssertionError();
    }

    /**
     * Checks whether the number is a registered MatcherProtection value.
     * 
     * @param matcherProtection
     *            Matcher protection.
     * @return boolean Returns whether it is registered or not.
     */
    public static boolean contains(Short matcherProtection) {
        // Exact key match on boxed Short values; null returns false.
        return matcherProtection != null && sMatcherProtection.containsKey(matcherProtection);
    }

    /**
     * Converts MatcherProtection to string type.
     *
     * @param matcherProtection
     *            Matcher protection.
     * @return String String type of matcherProtection.
     */
    public static String stringValueOf(Short matcherProtection) {
        // A null value gives an empty string rather than an exception.
        return matcherProtection != null
                ? BitFields.stringValueOf(sMatcherProtection, matcherProtection)
                : "";
    }
}
