/*
 * Wraps a user verification token byte array as one TLV element under TAG, rejecting a null token.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagUserVerifyToken {

    private static final short TAG = 0x2803;

    private final byte[] mUserVerifyToken;

    public TagUserVerifyToken(byte[] token) {
        // The token array is kept by reference, so its contents at the time encode runs are what
        // is written.
        mUserVerifyToken = token;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mUserVerifyToken,
                "mUserVerifyTokens is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mUserVerifyToken)
                .encode();
    }
}
