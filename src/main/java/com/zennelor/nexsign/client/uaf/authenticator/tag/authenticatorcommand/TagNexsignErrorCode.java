package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import y4.l_2;

public class TagNexsignErrorCode {

    private static final short TAG = 0x4602;

    private final Integer mValue;

    public TagNexsignErrorCode(Integer value) {
        mValue = value;
    }

    /**
     * The error code is written as four bytes under tag 0x4602; null fails.
     */
    public byte[] encode() {
        l_2.l(mValue, "mValue is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putUint32(mValue)
                .encode();
    }
}
