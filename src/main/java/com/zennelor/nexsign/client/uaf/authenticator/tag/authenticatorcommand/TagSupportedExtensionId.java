/*
 * Wraps a supported extension ID byte array as one TLV element under TAG. The bytes are written as
 * given; the only check is that the array is not null.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagSupportedExtensionId {

    private static final short TAG = 0x2812;

    private final byte[] mSupportedExtensionId;

    public TagSupportedExtensionId(byte[] supportedExtensionId) {
        // The caller's array reference is stored, so its contents at encode time are what gets
        // written.
        mSupportedExtensionId = supportedExtensionId;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mSupportedExtensionId, "mSupportedExtensionId is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mSupportedExtensionId)
                .encode();
    }
}
