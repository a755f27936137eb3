/*
 * Wraps an assertion scheme name as raw bytes for an authenticator command TLV, and checks it only
 * when it is encoded.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagAssertionScheme {

    private static final short TAG = 0x280A;

    private final byte[] mAssertionScheme;

    /**
     * A null value is accepted here and fails later in encode with a NullPointerException; the
     * array is stored as given, not copied.
     */
    public TagAssertionScheme(byte[] value) {
        mAssertionScheme = value;
    }

    /**
     * The assertion scheme name bytes under tag 0x280A; null is rejected before encoding.
     */
    public byte[] encode() {
        Preconditions.checkNotNull(mAssertionScheme, "mAssertionScheme is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mAssertionScheme)
                .encode();
    }
}
