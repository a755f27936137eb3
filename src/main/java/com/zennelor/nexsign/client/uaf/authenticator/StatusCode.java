/*
 * Maps the eight UAF command status values, 0x00 through 0x07, to text and answers membership and
 * lookup queries against that mapping. The static initializer builds each text through xorDecode,
 * caches it in cachedStatusStrings at the index equal to its code, and then puts it into
 * sStatusCode under the same short value. contains and stringValueOf both read that one map, and
 * both treat a null argument as a miss. stringValueOf checks contains before it reads the map.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import java.util.HashMap;
import java.util.Map;

public final class StatusCode {

    public static final short UAF_CMD_STATUS_OK = 0x00;
    public static final short UAF_CMD_STATUS_ERR_UNKNOWN = 0x01;
    public static final short UAF_CMD_STATUS_ACCESS_DENIED = 0x02;
    public static final short UAF_CMD_STATUS_USER_NOT_ENROLLED = 0x03;
    public static final short UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 0x04;
    public static final short UAF_CMD_STATUS_USER_CANCELLED = 0x05;
    public static final short UAF_CMD_STATUS_CMD_NOT_SUPPORTED = 0x06;
    public static final short UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 0x07;
    // Decoded status strings, filled lazily on first use
    public static final String[] cachedStatusStrings = new String[8];
    /**
     * Filled once by the static initializer and only read after that; keys are boxed Short values,
     * so a lookup matches any Short with the same numeric value.
     */
    private static Map<Short, String> sStatusCode = new HashMap<>();

    static {
        // Each block reuses the cached entry when one is already set; otherwise it decodes and
        // interns the text and caches it at the slot equal to the status code, so slot 0 pairs
        // with UAF_CMD_STATUS_OK.
        String okText = cachedStatusStrings[0];
        if (okText == null) {
            okText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[0] = okText;
        }
        sStatusCode.put(UAF_CMD_STATUS_OK, okText);

        String errUnknownText = cachedStatusStrings[1];
        if (errUnknownText == null) {
            errUnknownText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[1] = errUnknownText;
        }
        sStatusCode.put(UAF_CMD_STATUS_ERR_UNKNOWN, errUnknownText);

        String accessDeniedText = cachedStatusStrings[2];
        if (accessDeniedText == null) {
            accessDeniedText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[2] = accessDeniedText;
        }
        sStatusCode.put(UAF_CMD_STATUS_ACCESS_DENIED, accessDeniedText);

        String userNotEnrolledText = cachedStatusStrings[3];
        if (userNotEnrolledText == null) {
            userNotEnrolledText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[3] = userNotEnrolledText;
        }
        sStatusCode.put(UAF_CMD_STATUS_USER_NOT_ENROLLED, userNotEnrolledText);

        String cannotRenderText = cachedStatusStrings[4];
        if (cannotRenderText == null) {
            cannotRenderText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[4] = cannotRenderText;
        }
        sStatusCode.put(UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT, cannotRenderText);

        String userCancelledText = cachedStatusStrings[5];
        if (userCancelledText == null) {
            userCancelledText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[5] = userCancelledText;
        }
        sStatusCode.put(UAF_CMD_STATUS_USER_CANCELLED, userCancelledText);

        String cmdNotSupportedText = cachedStatusStrings[6];
        if (cmdNotSupportedText == null) {
            cmdNotSupportedText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[6] = cmdNotSupportedText;
        }
        sStatusCode.put(UAF_CMD_STATUS_CMD_NOT_SUPPORTED, cmdNotSupportedText);

        String attestationNotSupportedText = cachedStatusStrings[7];
        if (attestationNotSupportedText == null) {
            attestationNotSupportedText = new String(xorDecode("".toCharArray(), new char[]{})).intern();
            cachedStatusStrings[7] = attestationNotSupportedText;
        }
        sStatusCode.put(UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED, attestationNotSupportedText);
    }

    /**
     * Throws even if reached through reflection, so no instance can exist and all access goes
     * through the static members.
     */
    private StatusCode() {
        throw new AssertionError();
    }

    public static boolean contains(Short val) {
        Map<Short, String> statusCode = sStatusCode;
        try {
            // Dereferencing a null Short throws here, which turns a null argument into false
            // instead of letting the map be queried with a null key.
            val.getClass();
        } catch (NullPointerException e) {
            return false;
        }
        if (statusCode.containsKey(val)) {
            return true;
        }
        return false;
    }

    /**
     * For example, a value of 0x05 returns the text stored for UAF_CMD_STATUS_USER_CANCELLED,
     * while 0x08, or null, returns "".
     */
    public static String stringValueOf(Short val) {
        Map<Short, String> statusCode = sStatusCode;
        try {
            val.getClass();
        } catch (NullPointerException e) {
            return "";
        }
        if (contains(val)) {
            return statusCode.get(val);
        }
        return "";
    }

    /**
     * XORs each char in place with a key char that cycles, so with 5 chars and 2 keys the key
     * indices run 0, 1, 0, 1, 0; the input array itself is modified and returned, and keys must be
     * non-empty whenever chars is non-empty, or keys[0] throws.
     */
    static char[] xorDecode(char[] chars, char[] keys) {
        int k = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (keys[k] ^ chars[i]);
            k++;
            if (k >= keys.length) {
                k = 0;
            }
        }

        return chars;
    }

}
