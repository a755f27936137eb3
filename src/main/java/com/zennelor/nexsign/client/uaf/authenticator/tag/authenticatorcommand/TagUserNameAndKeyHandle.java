/*
 * Builds a nested TLV element under TAG from a user name element and a key handle element. Each
 * inner object encodes itself first.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

/**
 * Nested tag holding an encoded user name tag followed by an encoded key handle tag.
 */
public class TagUserNameAndKeyHandle {

    private static final short TAG = (short) 0x3802;

    private final TagKeyHandle mKeyHandle;
    private final TagUserName mTlvUserName;

    public TagUserNameAndKeyHandle(TagKeyHandle keyHandle, TagUserName tlvUserName) {
        mKeyHandle = keyHandle;
        mTlvUserName = tlvUserName;
    }

    public byte[] encode() {
        // Both inner objects must be present. A null one throws NullPointerException here, before
        // either is encoded.
        Preconditions.checkNotNull(mTlvUserName, "mTlvUserName is NULL");
        Preconditions.checkNotNull(mKeyHandle, "mKeyHandle is NULL");

        // The user name is written before the key handle even though the constructor takes the key
        // handle first. Each inner encode also runs its own null check on its bytes.
        return TlvEncoder.newEncoder(TAG)
                .putValue(mTlvUserName.encode())
                .putValue(mKeyHandle.encode())
                .encode();
    }
}
