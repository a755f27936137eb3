/*
 * Wraps a key handle byte array as one TLV element under TAG; this element is also nested inside
 * TagUserNameAndKeyHandle.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagKeyHandle {

    private static final short TAG = 0x2801;

    private final byte[] mValue;

    public TagKeyHandle(byte[] value) {
        // The caller's array is kept by reference, not copied, so it should not be changed before
        // encode.
        mValue = value;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mValue, "mValue is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mValue)
                .encode();
    }
}
