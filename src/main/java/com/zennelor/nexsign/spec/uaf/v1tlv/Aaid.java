/*
 * Wraps an AAID byte value as a 0x2E0B TLV. The value can come from a parsed Tlv, from raw bytes,
 * or from setValue. encode validates and then writes the tag and the raw bytes. Validation
 * requires a non-null value that TypeValidator.isValidAaid accepts once the bytes are turned into
 * a String with the platform default charset.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;

import static validation.Preconditions.check;

public class Aaid implements Tag
{
    //TAG_UAFV1_AUTH_ASSERTION_INFO_AAID   = 0x2E0B
    //TAG_UAFV1_REG_ASSERTION_INFO_AAID    = 0x2E0B
    private static short tag = (short)0x2E0B;
    private byte[] aaid;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(aaid).encode();
    }

    @Override
    public void validate()
    {
        check((aaid != null), "aaid is NULL");
        check(TypeValidator.isValidAaid(new String(aaid)), "aaid is invalid");
    }

    public Aaid(Tlv tlv)
    {
        aaid = tlv.getValue();
    }

    public Aaid(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
        // Only this path validates during construction; the Tlv constructor just stores the value,
        // so an instance built that way is first checked when encode runs.
        validate();
    }

    public Aaid() {}

    public byte[] getValue() {
        return aaid;
    }

    public Aaid setValue(byte[] aaid) {
        this.aaid = aaid;
        return this;
    }
}
