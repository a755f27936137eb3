/*
 * Wraps a user verification state value as a TLV record under tag 262, built either from a ready
 * Tlv or from raw bytes given that tag. The value may be null or exactly 32 bytes, which validate
 * checks before every encode and after raw-byte construction.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.v11;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

import com.google.common.base.Preconditions;

public class UserVerificationState implements Tag {
    private static short tag = 262;

    private byte[] uvs;

    public UserVerificationState() {}

    public byte[] encode() {
        validate();
        return TlvEncoder.newEncoder(tag)
                .putBytes(uvs)
                .encode();
    }
    @Override
    public void validate() {
        if (uvs != null) {
            // Any non-null length other than 32, for example 16, throws IllegalArgumentException.
            Preconditions.checkArgument(uvs.length == 32, "UVS length isn'tools 32 but " + uvs.length);
        }
    }

    public UserVerificationState(byte[] data) {
        this(Tlv.newTlv(tag, data));
        validate();
    }

    /**
     * No validation runs on this path.
     */
    public UserVerificationState(Tlv tlv) {
        this.uvs = tlv.getValue();
    }

    public byte[] getValue() {
        return this.uvs;
    }

    public UserVerificationState setValue(byte[] uvs) {
        // Returns this for chaining, with the length check deferred to encode.
        this.uvs = uvs;
        return this;
    }


}
