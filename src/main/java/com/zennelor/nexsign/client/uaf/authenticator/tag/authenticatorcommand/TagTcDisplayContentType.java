/*
 * Encodes a transaction-confirmation display content type as a TLV element under TAG. Only byte
 * arrays whose String form TcDisplayContentType.contains recognises are accepted.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TcDisplayContentType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagTcDisplayContentType {

    private static final short TAG = 0x280C;

    private final byte[] mContentType;

    public TagTcDisplayContentType(byte[] contentType) {
        mContentType = contentType;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mContentType, "mContentType is NULL");

        // The bytes are turned into a String with the platform default charset only for the lookup
        // and the error message. The original bytes, not the string, are what gets written. An
        // unknown type throws IllegalArgumentException.
        Preconditions.checkArgument(TcDisplayContentType.contains(new String(mContentType)),
                "mContentType is INVALID : " + new String(mContentType));

        return TlvEncoder.newEncoder(TAG)
                .putValue(mContentType)
                .encode();
    }
}
