package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashSet;
import java.util.Set;

/**
 * The list of extra parameter names of {@link android.content.Intent}
 * for communication between {@code UAF Client App} and {@code UAF Client}.
 *
 * @see UafIntentType
 */
public final class UafIntentExtra {
    /**
     * The type of the {@link android.content.Intent}.
     *
     * <p>The value of this parameter is one of the {@code UAF Intent Type}s.
     */
    public static final String UAF_INTENT_TYPE = "UAFIntentType";

    /**
     * The {@code DiscoveryData} information of {@code UAF Client}.
     *
     * @see DiscoveryData
     */
    public static final String DISCOVERY_DATA = "discoveryData";

    /**
     * The name of the Activity which receives the response message of {@code UAF Client}.
     */
    public static final String COMPONENT_NAME = "componentName";

    /**
     * The error code of {@code UAF Operation}.
     *
     * @see ErrorCode
     */
    public static final String ERROR_CODE = "errorCode";

    /**
     * The {@code UAF Operation Request/Response Message}.
     *
     * @see UafIntentType
     */
    public static final String MESSAGE = "message";

    /**
     * The identifier of the {@code FIDO Client App}.
     */
    public static final String ORIGIN = "origin";

    /**
     * A list of channel bindings,
     * by which a {@code UAF Client} can identify the communication channel between {@code UAF Client App} and
     * the endpoint that the {@code UAF Client} is communicating with.
     */
    public static final String CHANNEL_BINDINGS = "channelBindings";

    /**
     * The NexSign status code.
     */
    public static final String NEXSIGN_STATUS_CODE = "nexsignStatusCode";

    /**
     * Not registered in extraNames, so contains returns false for it.
     */
    public static final String NEXT_POLICY = "next_policy";

    /**
     * The response code from the {@code Authenticator} of the {@code UAF Operation}.
     */
    public static final String RESPONSE_CODE = "responseCode";

    /**
     * A flag that indicates a bio template of {@code UAF Client} needs to be synchronized.
     */
    public static final String BIO_TEMPLATE_SYNC = "bioTemplateSync";

    /**
     * A {@code request code} used when an {@code activity} of the corresponding {@code Authenticator} must be invoked.
     */
    public static final String REQUEST_CODE = "requestCode";

    /**
     * Only eight names are registered. NEXSIGN_STATUS_CODE, NEXT_POLICY, BIO_TEMPLATE_SYNC and
     * REQUEST_CODE are not included, so contains returns false for them.
     */
    private static Set<String> extraNames = new HashSet<String>();

    static {
        extraNames.add(UAF_INTENT_TYPE);
        extraNames.add(DISCOVERY_DATA);
        extraNames.add(COMPONENT_NAME);
        extraNames.add(ERROR_CODE);
        extraNames.add(MESSAGE);
        extraNames.add(ORIGIN);
        extraNames.add(CHANNEL_BINDINGS);
        extraNames.add(RESPONSE_CODE);
    }

    private UafIntentExtra() {
        // not allowed
        throw new AssertionError();
    }

    /**
     * Returns true only for the registered names; a null name gives false.
     */
    public static boolean contains(String name) {
        return extraNames.contains(name);
    }
}
