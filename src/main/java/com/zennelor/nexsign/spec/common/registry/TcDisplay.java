/*
 * Defines the transaction-confirmation display values, a zero value for no display plus five
 * single-bit flags, with a name table for the bits. stringValueOf names zero itself and passes any
 * other value to BitFields, while contains only checks a numeric range.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.util.HashMap;
import java.util.Map;

public final class TcDisplay {
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x1;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE = 0x8;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_NONE = 0x0;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE = 0x2;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_REMOTE = 0x10;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_TEE = 0x4;

    /**
     * These are stored as int, so contains accepts 0 through 31, twice the top flag minus one,
     * which spans NONE and every combination of the five bits.
     */
    private static final int S_LOWER_BOUND = TRANSACTION_CONFIRMATION_DISPLAY_NONE;
    private static final int S_UPPER_BOUND = TRANSACTION_CONFIRMATION_DISPLAY_REMOTE;

    /**
     * NONE (0) has no entry here; stringValueOf returns its name directly instead.
     */
    private static Map<Short, String> sTcDisplay = new HashMap<>();

    static {
        sTcDisplay.put(TRANSACTION_CONFIRMATION_DISPLAY_ANY,
                "TRANSACTION_CONFIRMATION_DISPLAY_ANY");
        sTcDisplay.put(TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE,
                "TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE");
        sTcDisplay.put(TRANSACTION_CONFIRMATION_DISPLAY_TEE,
                "TRANSACTION_CONFIRMATION_DISPLAY_TEE");
        sTcDisplay.put(TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE,
                "TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE");
        sTcDisplay.put(TRANSACTION_CONFIRMATION_DISPLAY_REMOTE,
                "TRANSACTION_CONFIRMATION_DISPLAY_REMOTE");
    }

    // Prevents instantiation.
    private TcDisplay() {
        throw new AssertionError();
    }

    /**
     * Handles Transaction Confirmation Display type.
     *
     * @param type
     *            Transaction confirm display.
     * @return String String type of TcDisplayType.
     */
    public static String stringValueOf(Short type) {
        // The null test comes first, so a null Short is never unboxed.
        if (type != null && type == TRANSACTION_CONFIRMATION_DISPLAY_NONE) {
            return "TRANSACTION_CONFIRMATION_DISPLAY_NONE";
        }
        return type != null ? BitFields.stringValueOf(sTcDisplay, type) : "";
    }

    /**
     * Checks whether the number exists within the range of TcDisplay.
     *
     * @param type
     *            Transaction confirm display.
     * @return boolean Returns whether it exists in the range or not.
     */
    public static boolean contains(Short type) {
        // For example, 5 (ANY plus TEE) and 0 pass, while 32 and any negative value fail.
        return type != null && (S_LOWER_BOUND <= type && type < S_UPPER_BOUND * 2);
    }
}
