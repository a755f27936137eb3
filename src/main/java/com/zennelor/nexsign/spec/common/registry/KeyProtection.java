package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.util.HashMap;
import java.util.Map;

/**
 * Bit flags that may be combined. contains() checks only the numeric range, not the table.
 */
public final class KeyProtection {
    public static final short KEY_PROTECTION_HARDWARE = 0x02;
    public static final short KEY_PROTECTION_REMOTE_HANDLE = 0x10;
    public static final short KEY_PROTECTION_SECURE_ELEMENT = 0x08;
    public static final short KEY_PROTECTION_SOFTWARE = 0x01;
    public static final short KEY_PROTECTION_TEE = 0x04;
    /**
     * Zero is named in the table for display, but contains() rejects it because the lower bound is
     * SOFTWARE (1).
     */
    public static final short KEY_PROTECTION_UNKNOWN = 0x00;

    private static final short S_LOWER_BOUND = KEY_PROTECTION_SOFTWARE;
    /**
     * Doubled in contains(): 0x10 * 2 = 32, so the values 1 to 31 pass, which is every combination
     * of the five bits.
     */
    private static final short S_UPPER_BOUND = KEY_PROTECTION_REMOTE_HANDLE;

    private static Map<Short, String> sKeyProtection = new HashMap<>();

    static {
        sKeyProtection.put(KEY_PROTECTION_UNKNOWN, "KEY_PROTECTION_UNKNOWN");
        sKeyProtection.put(KEY_PROTECTION_SOFTWARE, "KEY_PROTECTION_SOFTWARE");
        sKeyProtection.put(KEY_PROTECTION_HARDWARE, "KEY_PROTECTION_HARDWARE");
        sKeyProtection.put(KEY_PROTECTION_TEE, "KEY_PROTECTION_TEE");
        sKeyProtection.put(KEY_PROTECTION_SECURE_ELEMENT, "KEY_PROTECTION_SECURE_ELEMENT");
        sKeyProtection.put(KEY_PROTECTION_REMOTE_HANDLE, "KEY_PROTECTION_REMOTE_HANDLE");
    }

    // Prevents instantiation.
    private KeyProtection() {
        throw new AssertionError();
    }

    /**
     * Checks whether the number exists within the range of KeyProtection.
     * 
     * @param keyProtection
     *            Key protection.
     * @return boolean Returns whether it exists in the range or not.
     */
    public static boolean contains(Short keyProtection) {
        // The short is promoted to int for the comparison and the multiplication, so nothing
        // overflows. Null returns false.
        return keyProtection != null && S_LOWER_BOUND <= keyProtection
                && keyProtection < S_UPPER_BOUND * 2;
    }

    /**
     * Converts KeyProtection to string type.
     *
     * @param keyProtection
     *            Key protection.
     * @return String String type of keyProtection.
     */
    public static String stringValueOf(Short keyProtection) {
        // A null value gives an empty string rather than an exception.
        return keyProtection != null
                ? BitFields.stringValueOf(sKeyProtection, keyProtection)
                : "";
    }
}
