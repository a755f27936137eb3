/*
 * Defines the user-verification method flags, each a distinct power of two from 0x1 to 0x400, and
 * a table naming every flag. contains checks only that a value lies in a fixed numeric range, and
 * stringValueOf hands the value and the table to BitFields; neither method consults the other.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.util.HashMap;
import java.util.Map;

public final class UserVerification {
    public static final int USER_VERIFY_ALL = 0x400;
    public static final int USER_VERIFY_EYEPRINT = 0x40;
    public static final int USER_VERIFY_FACEPRINT = 0x10;
    public static final int USER_VERIFY_FINGERPRINT = 0x2;
    public static final int USER_VERIFY_HANDPRINT = 0x100;
    public static final int USER_VERIFY_LOCATION = 0x20;
    public static final int USER_VERIFY_NONE = 0x200;
    public static final int USER_VERIFY_PASSCODE = 0x4;
    public static final int USER_VERIFY_PATTERN = 0x80;
    public static final int USER_VERIFY_PRESENCE = 0x1;
    public static final int USER_VERIFY_VOICEPRINT = 0x8;

    private static final int S_LOWER_BOUND = USER_VERIFY_PRESENCE;
    /**
     * 1535 is 0x5FF, the OR of every flag except USER_VERIFY_NONE (0x200). contains doubles it, so
     * the accepted range is 1 to 3069.
     */
    private static final int S_UPPER_BOUND = 1535;

    /**
     * Keys are boxed Integer values, one per flag, and all eleven constants are present.
     */
    private static Map<Integer, String> sAuthenticationFactor = new HashMap<>();

    static {
        sAuthenticationFactor.put(USER_VERIFY_PRESENCE, "USER_VERIFY_PRESENCE");
        sAuthenticationFactor.put(USER_VERIFY_FINGERPRINT, "USER_VERIFY_FINGERPRINT");
        sAuthenticationFactor.put(USER_VERIFY_PASSCODE, "USER_VERIFY_PASSCODE");
        sAuthenticationFactor.put(USER_VERIFY_VOICEPRINT, "USER_VERIFY_VOICEPRINT");
        sAuthenticationFactor.put(USER_VERIFY_FACEPRINT, "USER_VERIFY_FACEPRINT");
        sAuthenticationFactor.put(USER_VERIFY_LOCATION, "USER_VERIFY_LOCATION");
        sAuthenticationFactor.put(USER_VERIFY_EYEPRINT, "USER_VERIFY_EYEPRINT");
        sAuthenticationFactor.put(USER_VERIFY_PATTERN, "USER_VERIFY_PATTERN");
        sAuthenticationFactor.put(USER_VERIFY_HANDPRINT, "USER_VERIFY_HANDPRINT");
        sAuthenticationFactor.put(USER_VERIFY_NONE, "USER_VERIFY_NONE");
        sAuthenticationFactor.put(USER_VERIFY_ALL, "USER_VERIFY_ALL");
    }

    // Prevents instantiation.
    private UserVerification() {
        throw new AssertionError();
    }

    /**
     * Checks whether the number exists within the range of UserVerification.
     *
     * @param userVerification
     *            User verification.
     * @return boolean Returns whether it exists in the range or not.
     */
    public static boolean contains(Integer userVerification) {
        // No bit pattern is checked here. For example, 0 fails, 0x200 and 0x600 both pass, and
        // 3070 is the first value above the range to fail.
        return userVerification != null
                && S_LOWER_BOUND <= userVerification
                && userVerification < S_UPPER_BOUND * 2;
    }

    /**
     * Converts UserVerification to string type.
     *
     * @param userVerification
     *            user verification.
     * @return String String type of user verification.
     */
    public static String stringValueOf(Integer userVerification) {
        // A null argument yields an empty string without reaching BitFields.
        return userVerification != null
                ? BitFields.stringValueOf(sAuthenticationFactor, userVerification)
                : "";
    }
}
