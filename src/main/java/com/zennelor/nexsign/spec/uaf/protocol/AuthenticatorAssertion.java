package com.zennelor.nexsign.spec.uaf.protocol;

import java.util.List;

/**
 * What the registration and sign assertions of a UAF response share.
 */
public interface AuthenticatorAssertion {

    String getAssertionScheme();

    /**
     * The assertion as a string, in the format that getAssertionScheme() names.
     */
    String getAssertion();

    List<Extension> getExtensionList();
}
