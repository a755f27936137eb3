package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import y4.l_2;

public class TagApiVersion {

    private static final short TAG = 0x280E;

    private final Byte mVersion;

    public TagApiVersion(Byte version) {
        mVersion = version;
    }

    /**
     * Writes the version as a single byte; a null version fails here.
     */
    public byte[] encode() {
        l_2.l(mVersion, "mVersion is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putByte(mVersion)
                .encode();
    }
}
