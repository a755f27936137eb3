package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashSet;
import java.util.Set;

/**
 * The list of extra parameter names of {@link android.content.Intent}
 * for communication between {@code UAF Operation Activity} of {@code UAF Client} and
 * {@code ASM Activity} of {@code Authenticator}.
 *
 * @see UafIntentType
 * @see UafIntentExtra
 */
public final class AsmIntentExtra {
    /**
     * The name of {@code UAF Operation Request/Response Message}.
     */
    public static final String MESSAGE = "message";

    /**
     * Holds every extra name this class recognizes; filled once in the static block and read only
     * by contains.
     */
    private static Set<String> extraNames = new HashSet<String>();

    static {
        extraNames.add(MESSAGE);
    }

    private AsmIntentExtra() {
        // not allowed
        throw new AssertionError();
    }

    /**
     * Returns true only for names registered in the static block; a null name gives false.
     */
    public static boolean contains(String name) {
        return extraNames.contains(name);
    }
}
