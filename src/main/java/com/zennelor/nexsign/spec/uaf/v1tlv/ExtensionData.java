/*
 * Holds arbitrary extension bytes as a 0x2E14 TLV; validate places no constraint on them. Parsing
 * also records the length reported by the Tlv.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class ExtensionData implements Tag
{
    //TAG_UAFV1_AUTH_EXTENSION_DATA = 0x2E14
    //TAG_UAFV1_REG_EXTENSION_DATA  = 0x2E14
    private static short tag = (short)0x2E14;
    private byte[] extensionData;

    /**
     * Set only by the Tlv constructor and not updated by setValue, so getLength returns 0 for
     * instances built with the no-arg constructor.
     */
    private short length;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(extensionData).encode();
    }

    @Override
    public void validate()
    {
        // no constraints on the extension data
    }

    public ExtensionData(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }

    public ExtensionData(Tlv tlv)
    {
        extensionData = tlv.getValue();
        length = tlv.getLength();
    }

    public ExtensionData() {}

    public short getLength() {
        return length;
    }

    public byte[] getValue() {
        return extensionData;
    }

    public ExtensionData setValue(byte[] extensionData) {
        this.extensionData = extensionData;
        return this;
    }
}
