/*
 * Holds a user verification index as raw bytes and converts it to and from a TLV record under tag
 * 260. encode and the byte-array constructor both run validate, which accepts null or exactly 32
 * bytes.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.v11;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

import com.google.common.base.Preconditions;

public class UserVerificationIndex implements Tag {
    private static short tag = 260;

    private byte[] uvi;

    public UserVerificationIndex() {}

    public byte[] encode() {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(uvi).encode();
    }
    @Override
    public void validate() {
        if (uvi != null) {
            // A null value passes; a 31- or 33-byte array throws IllegalArgumentException.
            Preconditions.checkArgument(uvi.length == 32, "UVI length isn'tools 32 but " + uvi.length);
        }
    }
    public UserVerificationIndex(byte[] data) {
        this(Tlv.newTlv(tag, data));
        validate();
    }

    /**
     * Keeps the array from tlv.getValue() and runs no length check, unlike the byte-array
     * constructor.
     */
    public UserVerificationIndex(Tlv tlv) {
        this.uvi = tlv.getValue();
    }

    public byte[] getValue() {
        return this.uvi;
    }

    /**
     * Stores without validating, so a wrong length surfaces only at the next encode.
     */
    public UserVerificationIndex setValue(byte[] uvi) {
        this.uvi = uvi;
        return this;
    }
}
