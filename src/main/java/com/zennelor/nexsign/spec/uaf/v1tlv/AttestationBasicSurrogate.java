/*
 * Represents a 0x3E08 surrogate basic attestation whose only child is a Signature. Parsing takes
 * the 0x2E06 child, validates it and keeps the received TLV bytes. encode returns those bytes when
 * they exist; otherwise it validates and wraps the signature's encoding under this tag.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class AttestationBasicSurrogate implements Tag
{
    // TAG_UAFV1_TLV_ATTESTATION_BASIC_SURROGATE                = 0x3E08
    private static short tag = 0x3E08;
    private Signature signature;
    /**
     * Non-null only on instances built from a Tlv or raw bytes; instances built with the no-arg
     * constructor and setValue encode from the signature field each time.
     */
    private byte[] encoded;

    public byte[] encode()
    {
        byte[] res = encoded;
        if (encoded == null) {
            validate();
            res = TlvEncoder.newEncoder(tag).putValue(signature.encode()).encode();
        }
        return res;
    }

    public AttestationBasicSurrogate(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }

    public AttestationBasicSurrogate(Tlv tlv)
    {
        signature = new Signature(tlv.getChildTlv((short) 0x2E06));
        validate();
        // Cached after validation, so only accepted input is ever returned verbatim by encode.
        encoded = tlv.encode();
    }

    public AttestationBasicSurrogate() { }

    public byte[] getSignature() {
        return signature.getValue();
    }

    public AttestationBasicSurrogate setValue(Signature signature) {
        this.signature = signature;
        return this;
    }

    @Override
    public void validate() {
        check(signature != null, "signature is NULL");
    }
}
