/*
 * Accepts only "Reg", "Auth" and "Dereg" as operation names, matched exactly and case-sensitively;
 * null returns false.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The UAF operations an operation header may name.
 */
public final class Operation {
    public static final String REG = "Reg";
    public static final String AUTH = "Auth";
    public static final String DEREG = "Dereg";

    /**
     * The public constants also serve as the set that contains checks against.
     */
    private static final Set<String> sOperation = new HashSet<>(Arrays.asList(REG, AUTH, DEREG));

    private Operation() {
    }

    public static boolean contains(String op) {
        return op != null && sOperation.contains(op);
    }
}
