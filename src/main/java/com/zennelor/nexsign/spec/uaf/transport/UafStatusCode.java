/*
 * Registers the UAF status codes as int constants and maps each to its constant name, so other
 * code can test whether a code is known and print it by name. ServerResponse uses contains to
 * accept or reject a statusCode, and stringValueOf in toString.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines UAF status code.
 */
public final class UafStatusCode
{
    /**
     * These are compile-time constants, so Java inlines their values into calling classes;
     * changing one needs those callers recompiled.
     */
    public static final int OK = 1200;
    public static final int ACCEPTED = 1202;
    public static final int BAD_REQUEST = 1400;
    public static final int UNAUTHORIZED = 1401;
    public static final int FORBIDDEN = 1403;
    public static final int NOT_FOUND = 1404;
    public static final int REQUEST_TIMEOUT = 1408;
    public static final int UNKNOWN_AAID = 1480;
    public static final int UNKNOWN_KEYID = 1481;
    public static final int CHANNEL_BINDING_REFUSED = 1490;
    public static final int REQUEST_INVALID = 1491;
    public static final int UNACCEPTABLE_AUTHENTICATOR = 1492;
    public static final int REVOKED_AUTHENTICATOR = 1493;
    public static final int UNACCEPTABLE_KEY = 1494;
    public static final int UNACCEPTABLE_ALGORITHM = 1495;
    public static final int UNACCEPTABLE_ATTESTATION = 1496;
    public static final int UNACCEPTABLE_CLIENT_CAPABILITIES = 1497;
    public static final int UNACCEPTABLE_CONTENT = 1498;
    public static final int UNACCEPTABLE_CREDENTIAL = 1499;
    public static final int INTERNAL_SERVER_ERROR = 1500;
    public static final int EXT_TC_UNACCEPTABLE_ATTESTATION = 5001;

    /**
     * Filled by the static block below during class initialisation, which Java finishes before any
     * static method here can read it. Nothing in the class writes to it after that.
     */
    private static Map<Integer, String> sUafStatusCode = new HashMap<Integer, String>();
    static {
        sUafStatusCode.put(OK, "OK");
        sUafStatusCode.put(ACCEPTED, "ACCEPTED");
        sUafStatusCode.put(BAD_REQUEST, "BAD_REQUEST");
        sUafStatusCode.put(UNAUTHORIZED, "UNAUTHORIZED");
        sUafStatusCode.put(FORBIDDEN, "FORBIDDEN");
        sUafStatusCode.put(NOT_FOUND, "NOT_FOUND");
        sUafStatusCode.put(REQUEST_TIMEOUT, "REQUEST_TIMEOUT");
        sUafStatusCode.put(UNKNOWN_AAID, "UNKNOWN_AAID");
        sUafStatusCode.put(UNKNOWN_KEYID, "UNKNOWN_KEYID");
        sUafStatusCode.put(CHANNEL_BINDING_REFUSED, "CHANNEL_BINDING_REFUSED");
        sUafStatusCode.put(REQUEST_INVALID, "REQUEST_INVALID");
        sUafStatusCode.put(UNACCEPTABLE_AUTHENTICATOR, "UNACCEPTABLE_AUTHENTICATOR");
        sUafStatusCode.put(REVOKED_AUTHENTICATOR, "REVOKED_AUTHENTICATOR");
        sUafStatusCode.put(UNACCEPTABLE_KEY, "UNACCEPTABLE_KEY");
        sUafStatusCode.put(UNACCEPTABLE_ALGORITHM, "UNACCEPTABLE_ALGORITHM");
        sUafStatusCode.put(UNACCEPTABLE_ATTESTATION, "UNACCEPTABLE_ATTESTATION");
        sUafStatusCode.put(UNACCEPTABLE_CLIENT_CAPABILITIES, "UNACCEPTABLE_CLIENT_CAPABILITIES");
        sUafStatusCode.put(UNACCEPTABLE_CONTENT, "UNACCEPTABLE_CONTENT");
        sUafStatusCode.put(UNACCEPTABLE_CREDENTIAL, "UNACCEPTABLE_CREDENTIAL");
        sUafStatusCode.put(INTERNAL_SERVER_ERROR, "INTERNAL_SERVER_ERROR");
        // A constant added above counts as registered only once it is also put here. Otherwise
        // contains returns false and ServerResponse.validate rejects the code.
        sUafStatusCode.put(EXT_TC_UNACCEPTABLE_ATTESTATION, "EXT_TC_UNACCEPTABLE_ATTESTATION");
    }

    private UafStatusCode()
    {
        // Throwing blocks instantiation even through reflection, leaving only the static members
        // usable.
        throw new AssertionError();
    }

    /**
     * Test code whether status code is registered.
     *
     * @param uafStatusCode
     *            status code to test
     * @return {@code true} if uafStatusCode is registered, or {@code false}
     */
    public static boolean contains(Integer uafStatusCode)
    {
        // Null yields false without reaching the map; 1401 yields true, 1201 false.
        return uafStatusCode != null ? sUafStatusCode.containsKey(uafStatusCode) : false;
    }

    /**
     * Get status string of status code.
     *
     * @param uafStatusCode
     *            status code
     * @return status string, or empty string if uafStatusCode is not registered.
     */
    public static String stringValueOf(Integer uafStatusCode)
    {
        // For example 1401 gives "UNAUTHORIZED", while null or 1201 gives an empty string, so
        // callers never get null back.
        return uafStatusCode != null && contains(uafStatusCode) ? sUafStatusCode.get(uafStatusCode) : "";
    }
}
