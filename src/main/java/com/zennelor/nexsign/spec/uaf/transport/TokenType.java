/*
 * Checks whether a string is one of seven transport token type names; the match is exact and
 * case-sensitive, and null returns false.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Token types of the UAF HTTP transport.
 */
public final class TokenType {
    private static final Set<String> sTokenType = new HashSet<>(Arrays.asList("HTTP_COOKIE", "OAUTH",
            "OAUTH2", "SAML1_1", "SAML2", "JWT", "OPENID_CONNECT"));

    private TokenType() {
    }

    public static boolean contains(String type) {
        return type != null && sTokenType.contains(type);
    }
}
