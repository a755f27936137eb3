/*
 * Holds the final challenge bytes as a 0x2E0A TLV. Null or empty values are rejected. Parsing
 * validates at once, and encode validates again before writing the raw bytes.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class FinalChallenge implements Tag
{
    //TAG_UAFV1_AUTH_ASSERTION_INFO_FINAL_CHALLENGE   = 0X2E0A
    //TAG_UAFV1_REG_ASSERTION_INFO_FINAL_CHALLENGE    = 0X2E0A
    private static short tag = (short)0x2E0A;
    private byte[] finalChallenge;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(finalChallenge).encode();
    }

    @Override
    public void validate() {
        check(finalChallenge != null, "finalChallenge is NULL");
        // Runs after the null check. Zero length fails; any non-empty length passes, with no upper
        // bound.
        check(finalChallenge.length != 0, "finalChallenge is EMPTY");
    }

    public FinalChallenge(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }

    public FinalChallenge(Tlv tlv)
    {
        finalChallenge  = tlv.getValue();
        validate();
    }

    public FinalChallenge() {}

    public byte[] getValue() {
        return finalChallenge;
    }

    public FinalChallenge setValue(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
        return this;
    }

}
