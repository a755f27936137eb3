/*
 * Encodes a one-byte API version as a TLV element under TAG; a null version is rejected in encode
 * with a NullPointerException before any bytes are produced.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagApiVersion {

    private static final short TAG = 0x280E;

    private final Byte mVersion;

    public TagApiVersion(Byte version) {
        mVersion = version;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mVersion, "mVersion is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putByte(mVersion)
                .encode();
    }
}
