/*
 * Encodes an attestation type, held as a boxed Short, as a TLV element under TAG, with its value
 * written through putUint16.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagAttestationType {

    private static final short TAG = 0x2807;

    private final Short mAttestationType;

    public TagAttestationType(Short attestationType) {
        mAttestationType = attestationType;
    }

    public byte[] encode() {
        // Without this check a null would still fail while being unboxed, but here the
        // NullPointerException carries a message naming the field.
        Preconditions.checkNotNull(mAttestationType, "mAttestationType is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putUint16(mAttestationType)
                .encode();
    }
}
