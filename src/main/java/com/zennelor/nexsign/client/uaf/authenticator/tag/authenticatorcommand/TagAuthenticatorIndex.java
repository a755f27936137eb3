package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

/**
 * The index is one byte. For example, (byte) 200 is -56 in Java but is still written as 0xC8.
 */
public class TagAuthenticatorIndex {

    private static final short TAG = 0x280D;

    private final byte mIndex;

    public TagAuthenticatorIndex(byte index) {
        mIndex = index;
    }

    /**
     * The index is written as a single byte under tag 0x280D.
     */
    public byte[] encode() {
        return TlvEncoder.newEncoder(TAG)
                .putByte(mIndex)
                .encode();
    }
}
