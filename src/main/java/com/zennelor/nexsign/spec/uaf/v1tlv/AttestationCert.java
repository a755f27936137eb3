/*
 * Holds one certificate as a 0x2E05 TLV, the tag under which AttestationBasicFull collects its
 * certificate children. A null or zero-length value is rejected. Parsing validates at once, and
 * encode validates again before writing the bytes.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class AttestationCert implements Tag
{
    private static short tag = (short)0x2E05;
    private byte[] attestationCert;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putValue(attestationCert).encode();
    }

    @Override
    public void validate()
    {
        check((attestationCert != null), "certificate is NULL");
        // Runs after the null check, so length is only read from a non-null array.
        check((attestationCert.length != 0), "certificate is EMPTY");
    }

    public AttestationCert(Tlv tlv)
    {
        this.attestationCert = tlv.getValue();
        validate();
    }

    public AttestationCert(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }

    public AttestationCert() {}

    public byte[] getValue() {
        return attestationCert;
    }

    public AttestationCert setValue(byte[] attestationCert) {
        this.attestationCert = attestationCert;
        return this;
    }

}
