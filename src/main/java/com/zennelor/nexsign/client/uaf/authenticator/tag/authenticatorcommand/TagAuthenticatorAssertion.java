/*
 * Nests an assertion tag that is already built inside an outer TLV, so that the assertion travels
 * as a single value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

import com.google.common.base.Preconditions;

/**
 * Nested tag holding one encoded UAF assertion (a RegAssertion or an AuthAssertion, named by kind).
 */
public class TagAuthenticatorAssertion {

    private static final short TAG = 0x280F;

    private final Tag mAssertion;
    /**
     * Used only in the null-check message; for example, the kind RegAssertion gives "RegAssertion
     * is NULL".
     */
    private final String mKind;

    public TagAuthenticatorAssertion(Tag assertion, String kind) {
        mAssertion = assertion;
        mKind = kind;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mAssertion, mKind + " is NULL");

        // The inner tag encodes itself first, and its complete bytes become the value of the outer
        // tag.
        return TlvEncoder.newEncoder(TAG)
                .putValue(mAssertion.encode())
                .encode();
    }
}
