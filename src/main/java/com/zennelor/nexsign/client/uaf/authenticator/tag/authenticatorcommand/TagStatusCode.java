/*
 * Encodes a status code, held as a boxed Short, as a TLV element under TAG through putUint16.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagStatusCode {

    private static final short TAG = 0x2808;

    private final Short mValue;

    public TagStatusCode(Short value) {
        mValue = value;
    }

    public byte[] encode() {
        // A missing status code throws NullPointerException with this message before the encoder
        // is created.
        Preconditions.checkNotNull(mValue, "mValue is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putUint16(mValue)
                .encode();
    }
}
