package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashSet;
import java.util.Set;

/**
 * The list of {@code UAF Intent Type}s of {@link android.content.Intent}s
 * for communication between {@code UAF Client App} and {@code UAF Client}.
 * The type of {@link android.content.Intent} is determined by an extra parameter of the {@link android.content.Intent}.
 *
 * @see UafIntentExtra#UAF_INTENT_TYPE
 */
public final class UafIntentType {
    /**
     * A request type to discover Authenticators which can handle UAF protocol messages on the specific endpoint.
     */
    public static final String DISCOVER = "DISCOVER";
    /**
     * The response type paired with DISCOVER, as mapped in getResultOfType.
     */
    public static final String DISCOVER_RESULT = "DISCOVER_RESULT";

    /**
     * A request type to check whether an {@code UAF Operation Request Message} fulfills the policy or not.
     */
    public static final String CHECK_POLICY = "CHECK_POLICY";
    public static final String CHECK_POLICY_RESULT = "CHECK_POLICY_RESULT";

    /**
     * A request type of {@code UAF Operation}.
     */
    public static final String UAF_OPERATION = "UAF_OPERATION";
    public static final String UAF_OPERATION_RESULT = "UAF_OPERATION_RESULT";
    /**
     * Has no request type mapped to it in getResultOfType, but it is still accepted by contains.
     */
    public static final String UAF_OPERATION_COMPLETION_STATUS = "UAF_OPERATION_COMPLETION_STATUS";

    private static Set<String> typeNames = new HashSet<String>();

    static {
        typeNames.add(DISCOVER);
        typeNames.add(DISCOVER_RESULT);
        typeNames.add(CHECK_POLICY);
        typeNames.add(CHECK_POLICY_RESULT);
        typeNames.add(UAF_OPERATION);
        typeNames.add(UAF_OPERATION_RESULT);
        typeNames.add(UAF_OPERATION_COMPLETION_STATUS);
    }

    private UafIntentType() {
        // not allowed
        throw new AssertionError();
    }

    /**
     * Accepts both request types and result types; a null type gives false.
     */
    public static boolean contains(String type) {
        return typeNames.contains(type);
    }

    public static String getResultOfType(String type) {
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // type.
        switch (type) {
            case DISCOVER:
                return DISCOVER_RESULT;
            case CHECK_POLICY:
                return CHECK_POLICY_RESULT;
            case UAF_OPERATION:
                return UAF_OPERATION_RESULT;
            default:
                // Result types and unknown strings have no paired result, so null is returned for
                // them.
                return null;
        }
    }
}
