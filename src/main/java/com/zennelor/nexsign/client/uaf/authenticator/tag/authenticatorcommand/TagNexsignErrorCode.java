/*
 * Encodes an Integer error code as a TLV element under TAG using putUint32.
 * TagNexsignErrorCodeResponse uses it as its inner element.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagNexsignErrorCode {

    private static final short TAG = 0x4602;

    private final Integer mValue;

    public TagNexsignErrorCode(Integer value) {
        mValue = value;
    }

    public byte[] encode() {
        // A null value throws NullPointerException here with a message, instead of failing while
        // putUint32 unboxes it.
        Preconditions.checkNotNull(mValue, "mValue is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putUint32(mValue)
                .encode();
    }
}
