package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import y4.l_2;

public class TagKeyId {

    private static final short TAG = 0x2E09;

    private final byte[] mKeyId;

    public TagKeyId(byte[] keyId) {
        mKeyId = keyId;
    }

    /**
     * Raw key ID bytes under tag 0x2E09; null is rejected before encoding.
     */
    public byte[] encode() {
        l_2.l(mKeyId, "mKeyId is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mKeyId)
                .encode();
    }
}
