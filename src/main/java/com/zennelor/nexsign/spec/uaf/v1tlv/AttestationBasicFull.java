/*
 * Represents a 0x3E07 full basic attestation made of one Signature child and one or more
 * AttestationCert children. Parsing takes the 0x2E06 child and every 0x2E05 child (the
 * AttestationCert tag), validates them, and caches the received TLV bytes. encode returns that
 * cache when it exists. Otherwise it validates and writes the signature followed by the
 * certificates in list order.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import java.util.ArrayList;
import java.util.List;

import static validation.Preconditions.check;

public class AttestationBasicFull implements Tag
{
    // TAG_UAFV1_TLV_ATTESTATION_BASIC_FULL              = 0x3E07
    private static short tag = 0x3E07;
    private Signature signature;
    private List<AttestationCert> attestationCertList;
    /**
     * Set only by the Tlv constructor. When non-null, encode returns these bytes as received
     * instead of rebuilding them from the fields.
     */
    private byte[] encoded;

    public byte[] encode()
    {
        byte[] res = encoded;
        if (res == null) {
            validate();
            TlvEncoder encoder = TlvEncoder.newEncoder(tag).putValue(signature.encode());
            for (AttestationCert attestationCert : attestationCertList) {
                encoder.putValue(attestationCert.encode());
            }
            res = encoder.encode();
        }
        return res;
    } //encode.

    public AttestationBasicFull setValue(Signature signature,
                       AttestationCert attestationCert)
    {
        // Wraps the single certificate in a new mutable list and delegates to the list overload.
        List<AttestationCert> list = new ArrayList<AttestationCert>();
        list.add(attestationCert);
        return setValue(signature, list);
    }
 
    @Override
    public void validate() {
        check(signature != null, "signature is NULL");
        check(attestationCertList != null, "attestationCertList is NULL");
        // Rejects an empty list, so a parsed value without any 0x2E05 child fails here.
        check(!attestationCertList.isEmpty(), "attestationCert is EMPTY");
    }

    public AttestationBasicFull(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }

    public AttestationBasicFull(Tlv tlv)
    {
        signature = new Signature(tlv.getChildTlv((short) 0x2E06));
        List<Tlv> childList = tlv.getChildTlvList((short) 0x2E05);
        attestationCertList = new ArrayList<AttestationCert>();
        for (Tlv child : childList) {
            // Each AttestationCert constructor validates its own child, so a null or empty
            // certificate fails during parsing before this object is validated.
            attestationCertList.add(new AttestationCert(child));
        }
        validate();
        encoded = tlv.encode();
    }

    public AttestationBasicFull()
    {
    }

    public AttestationBasicFull setValue(Signature signature,
                       List<AttestationCert> attestationCertList)
    {
        this.signature = signature;
        this.attestationCertList = attestationCertList;
        return this;
    } //setValue.

    public byte[] getAttestationCert() {
        // Returns the first certificate in the list, which encode also writes first. On an empty
        // list this throws IndexOutOfBoundsException.
        return attestationCertList.get(0).getValue();
    }

    public List<AttestationCert> getAttestationCertList() {
        return attestationCertList;
    }

    public byte[] getSignature() {
        return signature.getValue();
    }
}
