/*
 * Wraps a key ID byte array as one TLV element under TAG, and rejects only a null array.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagKeyId {

    private static final short TAG = 0x2E09;

    private final byte[] mKeyId;

    public TagKeyId(byte[] keyId) {
        // The reference is stored unchanged, so the bytes written are whatever the array holds
        // when encode runs.
        mKeyId = keyId;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mKeyId, "mKeyId is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mKeyId)
                .encode();
    }
}
