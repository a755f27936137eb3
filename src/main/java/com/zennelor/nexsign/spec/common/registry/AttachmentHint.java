/*
 * Holds the attachment-hint bit flags, each a distinct power of two from 1 to 256, with a table
 * naming each flag. contains validates a combined flag value against pairing rules and a numeric
 * range, while stringValueOf passes the value and the name table to BitFields. The two methods
 * share only the constants and the static table, which is filled once when the class loads.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.util.HashMap;
import java.util.Map;

public final class AttachmentHint {
    public static final int ATTACHMENT_HINT_BLUETOOTH = 32;
    public static final int ATTACHMENT_HINT_EXTERNAL = 2;
    public static final int ATTACHMENT_HINT_INTERNAL = 1;
    public static final int ATTACHMENT_HINT_NETWORK = 64;
    public static final int ATTACHMENT_HINT_NFC = 16;
    public static final int ATTACHMENT_HINT_READY = 128;
    public static final int ATTACHMENT_HINT_WIFI_DIRECT = 256;
    public static final int ATTACHMENT_HINT_WIRED = 4;
    public static final int ATTACHMENT_HINT_WIRELESS = 8;

    /**
     * These bounds make contains accept 1 through 511, twice the top flag minus one, which spans
     * every combination of the nine flags.
     */
    private static final int S_LOWER_BOUND = ATTACHMENT_HINT_INTERNAL;
    private static final int S_UPPER_BOUND = ATTACHMENT_HINT_WIFI_DIRECT;

    /**
     * Only single flags are keys here, so how a combined value is named is left to BitFields.
     */
    private static Map<Integer, String> sAttachmentHint = new HashMap<>();

    static {
        sAttachmentHint.put(ATTACHMENT_HINT_INTERNAL, "ATTACHMENT_HINT_INTERNAL");
        sAttachmentHint.put(ATTACHMENT_HINT_EXTERNAL, "ATTACHMENT_HINT_EXTERNAL");
        sAttachmentHint.put(ATTACHMENT_HINT_WIRED, "ATTACHMENT_HINT_WIRED");
        sAttachmentHint.put(ATTACHMENT_HINT_WIRELESS, "ATTACHMENT_HINT_WIRELESS");
        sAttachmentHint.put(ATTACHMENT_HINT_NFC, "ATTACHMENT_HINT_NFC");
        sAttachmentHint.put(ATTACHMENT_HINT_BLUETOOTH, "ATTACHMENT_HINT_BLUETOOTH");
        sAttachmentHint.put(ATTACHMENT_HINT_NETWORK, "ATTACHMENT_HINT_NETWORK");
        sAttachmentHint.put(ATTACHMENT_HINT_READY, "ATTACHMENT_HINT_READY");
        sAttachmentHint.put(ATTACHMENT_HINT_WIFI_DIRECT, "ATTACHMENT_HINT_WIFI_DIRECT");
    }

    // Prevents instantiation.
    private AttachmentHint() {
        throw new AssertionError();
    }

    /**
     * Checks whether the number exists within the range of AttachmentHint.
     *
     * @param attachmentHint
     *            Attachment hint.
     * @return boolean Returns whether it exists in the range or not.
     */
    public static boolean contains(Integer attachmentHint) {
        // The internal bit may only appear alone. For example, 1 passes this test, but 3 (internal
        // plus external) fails it and returns false; any value without the internal bit goes on to
        // the next checks.
        if ((attachmentHint == ATTACHMENT_HINT_INTERNAL)
                || ((attachmentHint & ATTACHMENT_HINT_INTERNAL) != ATTACHMENT_HINT_INTERNAL)) {
            // NFC, Bluetooth and Wi-Fi Direct require the wireless bit.
            if ((attachmentHint & ATTACHMENT_HINT_WIRELESS) != ATTACHMENT_HINT_WIRELESS
                    && ((attachmentHint & ATTACHMENT_HINT_NFC) == ATTACHMENT_HINT_NFC
                    || (attachmentHint & ATTACHMENT_HINT_BLUETOOTH) == ATTACHMENT_HINT_BLUETOOTH
                    || (attachmentHint & ATTACHMENT_HINT_WIFI_DIRECT) == ATTACHMENT_HINT_WIFI_DIRECT)) {
                return false;
            }
            // This also rejects 0 and anything from 512 up. For example, 24 (wireless plus NFC)
            // returns true, while 16 (NFC alone) was already refused above.
            return S_LOWER_BOUND <= attachmentHint && attachmentHint < S_UPPER_BOUND * 2;
        }
        return false;
    }

    /**
     * Returns the string representation of the given number.
     *
     * @param attachmentHint
     *            Attachment hint.
     * @return String The string type of attachment.
     */
    public static String stringValueOf(Integer attachmentHint) {
        // A null argument yields an empty string without reaching BitFields.
        return attachmentHint != null
                ? BitFields.stringValueOf(sAttachmentHint, attachmentHint)
                : "";
    }
}
