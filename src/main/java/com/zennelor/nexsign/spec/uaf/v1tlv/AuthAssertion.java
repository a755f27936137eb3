/*
 * Represents a 0x3E02 authentication assertion made of a SignedData child (0x3E04) and a Signature
 * child (0x2E06). Parsing builds both children, validates, and caches the received TLV bytes.
 * encode returns that cache, or else validates and writes the signed data followed by the
 * signature.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class AuthAssertion implements Tag
{
    // TAG_UAFV1_AUTH_ASSERTION = 0x3E02
    private static short tag = (short)0x3E02;
    private SignedData signedData;
    private Signature signature;
    private byte[] encoded;

    public byte[] encode()
    {
        byte[] res = encoded;
        if (res == null) {
            validate();
            // The signed data is written before the signature, the same order in which the Tlv
            // constructor reads the two children.
            res = TlvEncoder.newEncoder(tag).putValue(signedData.encode()).putValue(signature.encode()).encode();
        }
        return res;
    }

    @Override
    public void validate() {
        check(signedData != null, "signedData is NULL");
        check(signature != null, "signature is NULL");
    }

    public AuthAssertion(byte[] data) {
        this(Tlv.newTlv(tag, data));
    }

    public AuthAssertion(Tlv tlv) {
        signedData = new SignedData(tlv.getChildTlv((short) 0x3E04));
        signature = new Signature(tlv.getChildTlv((short) 0x2E06));
        validate();
        encoded = tlv.encode();
    }

    public AuthAssertion()
    {
    }

    public AuthAssertion setValue(SignedData signedData, Signature signature) {
        // Clearing the cache makes encode rebuild from the new fields instead of returning bytes
        // parsed earlier.
        this.encoded = null;
        this.signedData = signedData;
        this.signature = signature;
        return this;
    }

    public byte[] getSignature() {
        return signature.getValue();
    }

    public SignedData getSignedData() {
        return signedData;
    }
}
