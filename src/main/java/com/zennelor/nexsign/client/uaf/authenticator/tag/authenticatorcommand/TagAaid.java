/*
 * Wraps an AAID byte array as one TLV element under TAG; encode only checks that the array is
 * present.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagAaid {

    private static final short TAG = 0x2E0B;

    private final byte[] mAAID;

    public TagAaid(byte[] aaid) {
        // The caller's array reference is kept as is, so changes the caller makes to it before
        // encode show up in the output.
        mAAID = aaid;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mAAID, "mAAID is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mAAID)
                .encode();
    }
}
