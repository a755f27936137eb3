/*
 * Represents a 0x3E11 extension built from an ExtensionId (0x2E13) child and an ExtensionData
 * (0x2E14) child, exposed through the Extension interface together with its tag. Parsing builds
 * both children, validates and caches the received bytes. encode also fills that cache on its
 * first call, so every later call returns the same array.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class Extension1 implements Extension
{
    private static short tag = (short)0x3E11;
    private ExtensionId extensionId;
    private ExtensionData extensionData;
    /**
     * Once set, either by parsing or by the first encode, later setValue calls no longer change
     * what encode returns.
     */
    private byte[] encoded;

    @Override
    public byte[] encode()
    {
        if (encoded == null) {
            validate();
            // The id is written before the data, the same order in which the Tlv constructor reads
            // them.
            encoded = TlvEncoder.newEncoder(tag).putValue(extensionId.encode()).putValue(extensionData.encode()).encode();
        }
        return encoded;
    }

    public Extension1 setValue(ExtensionId extensionId, ExtensionData extensionData)
    {
        this.extensionId  = extensionId;
        this.extensionData = extensionData;
        return this;
    }

    @Override
    public void validate()
    {
        check((extensionId != null), "extensionId is NULL");
        check((extensionData != null), "extensionData is NULL");
    }

    public Extension1(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }

    public Extension1(Tlv tlv)
    {
        // ExtensionId built from a Tlv does not validate itself, so the null checks in validate
        // are the only checks applied to these children here.
        extensionId = new ExtensionId(tlv.getChildTlv((short) 0x2E13));
        extensionData = new ExtensionData(tlv.getChildTlv((short) 0x2E14));
        validate();
        encoded = tlv.encode();
    }

    @Override
    public ExtensionData getExtensionData()
    {
        return extensionData;
    }

    @Override
    public ExtensionId getExtensionId()
    {
        return extensionId;
    }

    @Override
    public short getTag()
    {
        return tag;
    }
}
