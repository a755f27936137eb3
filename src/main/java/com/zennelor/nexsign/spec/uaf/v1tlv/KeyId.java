/*
 * Holds a key identifier as a 0x2E09 TLV whose only rule is a non-null value, so an empty key id
 * is accepted. Parsing validates at once, and encode validates again before writing the raw bytes.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class KeyId implements Tag
{
    // TAG_UAFV1_AUTH_ASSERTION_INFO_KEYID = 0X2E09
    // TAG_UAFV1_REG_ASSERTION_INFO_KEYID  = 0X2E09
    private static short tag = (short)0x2E09;
    private byte[] keyId;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(keyId).encode();
    }

    @Override
    public void validate() {
        check((keyId != null), "keyId is NULL");
    }

    public KeyId(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }
    
    public KeyId(Tlv tlv)
    {
        this.keyId = tlv.getValue();
        validate();
    }

    public KeyId() {}

    public byte[] getValue() {
        return keyId;
    }

    public KeyId setValue(byte[] keyId) {
        this.keyId = keyId;
        return this;
    }
}
