/*
 * Wraps an application ID byte array as one TLV element under TAG, with a presence check as its
 * only validation.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagAppId {

    private static final short TAG = 0x2804;

    private final byte[] mAppId;

    public TagAppId(byte[] appId) {
        // The array reference is stored directly, so later edits by the caller reach the encoded
        // bytes.
        mAppId = appId;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mAppId, "mAppId is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mAppId)
                .encode();
    }
}
