/*
 * Holds an extension identifier as a 0x2E13 TLV, and the only rule is a non-null value. The byte[]
 * constructor and encode validate. The Tlv constructor, which Extension1 and Extension2 use,
 * stores the value without a check.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class ExtensionId implements Tag
{
    //TAG_UAFV1_AUTH_EXTENSION_ID = 0x2E13
    //TAG_UAFV1_REG_EXTENSION_ID  = 0x2E13
    private static short tag = (short)0x2E13;
    private byte[] extensionId;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(extensionId).encode();
    }

    @Override
    public void validate()
    {
        check(extensionId != null, "extensionId is NULL");
    }

    public ExtensionId(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
        // Validation is added after delegating because the Tlv constructor does not run it.
        validate();
    }
    
    public ExtensionId(Tlv tlv)
    {
        extensionId = tlv.getValue();
    }

    public ExtensionId() {}

    public byte[] getValue() {
        return extensionId;
    }

    public ExtensionId setValue(byte[] extensionId) {
        this.extensionId = extensionId;
        return this;
    }
}
