package com.zennelor.nexsign.spec.common.registry;

/**
 * Assertion schemes this client understands; the ASM writes its assertions as UAFV1TLV.
 */
public final class AssertionSchemes {
    public static final String UAFV1TLV = "UAFV1TLV";

    private AssertionSchemes() {
    }

    public static boolean contains(String assertionScheme) {
        // Exact, case-sensitive match; null gives false because the constant is the receiver.
        return UAFV1TLV.equals(assertionScheme);
    }
}
