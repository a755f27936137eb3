/*
 * Wraps the final challenge hash bytes as a single TLV for authenticator commands, and leaves the
 * null check to encode.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagFinalChallenge {

    private static final short TAG = 0x2E0A;

    private final byte[] mFinalChallenge;

    /**
     * The array is stored as given, not copied, so changes the caller makes before encode show up
     * in the encoded bytes.
     */
    public TagFinalChallenge(byte[] value) {
        mFinalChallenge = value;
    }

    /**
     * Raw final challenge hash under tag 0x2E0A; null is rejected before encoding.
     */
    public byte[] encode() {
        Preconditions.checkNotNull(mFinalChallenge, "mFinalChallenge is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mFinalChallenge)
                .encode();
    }
}
