package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Numeric values for {@code UAF Operation} errors.
 */
public final class ErrorCode {
    /**
     * The global operation completed successfully.
     */
    public static final short NO_ERROR = (short) 0x00;

    /**
     * The agents view is still working and waiting for users action to interact with the {@code UAF Operation} request.
     */
    public static final short WAIT_USER_ACTION = (short) 0x01;

    /**
     * {@code UAF Operation} called over no HTTPS OR used not accepted SSL certificate.
     */
    public static final short INSECURE_TRANSPORT = (short) 0x02;

    /**
     * The {@code UAF Operation} process was rejected by the user.
     */
    public static final short USER_CANCELLED = (short) 0x03;

    /**
     * The {@code UAFProtocolMessage} version is not supported.
     */
    public static final short UNSUPPORTED_VERSION = (short) 0x04;

    /**
     * The server policy cannot be fulfilled by the client.
     */
    public static final short NO_SUITABLE_AUTHENTICATOR = (short) 0x05;

    /**
     * The proper response cannot be given
     * because the underlying FIDO protocol sequence for message exchange has not been followed by a FIDO server or the client agent.
     */
    public static final short PROTOCOL_ERROR = (short) 0x06;

    /**
     * The FacetID is not trusted for the AppID.
     */
    public static final short UNTRUSTED_FACET_ID = (short) 0x07;

    /**
     * Value for non defined result errors.
     */
    public static final short UNKNOWN = (short) 0xFF;

    /**
     * Maps each code to its constant name; used by contains and stringValueOf.
     */
    private static Map<Short, String> codeNames = new HashMap<Short, String>();

    static {
        codeNames.put(NO_ERROR, "NO_ERROR");
        codeNames.put(WAIT_USER_ACTION, "WAIT_USER_ACTION");
        codeNames.put(INSECURE_TRANSPORT, "INSECURE_TRANSPORT");
        codeNames.put(USER_CANCELLED, "USER_CANCELLED");
        codeNames.put(UNSUPPORTED_VERSION, "UNSUPPORTED_VERSION");
        codeNames.put(NO_SUITABLE_AUTHENTICATOR, "NO_SUITABLE_AUTHENTICATOR");
        codeNames.put(PROTOCOL_ERROR, "PROTOCOL_ERROR");
        codeNames.put(UNTRUSTED_FACET_ID, "UNTRUSTED_FACET_ID");
        codeNames.put(UNKNOWN, "UNKNOWN");
    }

    private ErrorCode() {
        // not allowed
        throw new AssertionError();
    }

    public static boolean contains(Short value) {
        // Null-safe, so a null value gives false instead of a lookup with a null key.
        return value != null && codeNames.containsKey(value);
    }

    /**
     * Returns the constant name, or an empty string for null or an unregistered code.
     */
    public static String stringValueOf(Short value) {
        if (contains(value)) {
            return codeNames.get(value);
        } else {
            return "";
        }
    }
}
