/*
 * Wraps a key handle access token as one TLV for authenticator commands. Construction never fails;
 * a null token is caught only when encode runs.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagKeyHandleAccessToken {

    private static final short TAG = 0x2805;

    private final byte[] mKeyHandleAccessToken;

    /**
     * The caller's array is kept by reference, so changing it before encode changes what is
     * written.
     */
    public TagKeyHandleAccessToken(byte[] value) {
        mKeyHandleAccessToken = value;
    }

    /**
     * Raw access token bytes under tag 0x2805; null is rejected before encoding.
     */
    public byte[] encode() {
        Preconditions.checkNotNull(mKeyHandleAccessToken, "mKeyHandleAccessToken is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mKeyHandleAccessToken)
                .encode();
    }
}
