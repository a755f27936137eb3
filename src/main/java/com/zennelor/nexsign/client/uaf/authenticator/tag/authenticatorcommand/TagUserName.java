/*
 * Wraps a user name byte array as one TLV element under TAG. TagUserNameAndKeyHandle nests it
 * together with a key handle element.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagUserName {

    private static final short MAX_USERNAME_LENGTH = 128;

    private static final short TAG = 0x2806;

    private final byte[] mUserName;

    public TagUserName(byte[] userName) {
        mUserName = userName;
    }

    public byte[] encode() {
        // Only a null array is rejected; the bytes are then passed to putValue as given.
        Preconditions.checkNotNull(mUserName, "mUserName is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mUserName)
                .encode();
    }
}
