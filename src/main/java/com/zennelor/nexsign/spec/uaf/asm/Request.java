/*
 * Checks whether a string is one of the six requestType names; the match is exact and
 * case-sensitive, and null returns false.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * requestType values of an ASM request.
 */
public final class Request {
    private static final Set<String> sRequest = new HashSet<>(Arrays.asList("GetInfo", "Register",
            "Authenticate", "Deregister", "GetRegistrations", "OpenSettings"));

    private Request() {
    }

    public static boolean contains(String requestType) {
        return requestType != null && sRequest.contains(requestType);
    }
}
