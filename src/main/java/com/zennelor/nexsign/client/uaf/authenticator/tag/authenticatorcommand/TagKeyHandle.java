package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import y4.l_2;

public class TagKeyHandle {

    private static final short TAG = 0x2801;

    private final byte[] mValue;

    public TagKeyHandle(byte[] value) {
        mValue = value;
    }

    /**
     * The key handle is written as raw bytes under tag 0x2801; a null value fails.
     */
    public byte[] encode() {
        l_2.l(mValue, "mValue is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mValue)
                .encode();
    }
}
