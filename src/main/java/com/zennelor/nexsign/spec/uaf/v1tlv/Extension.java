package com.zennelor.nexsign.spec.uaf.v1tlv;

/**
 * An extension TLV of an assertion (tag 0x3E11 or 0x3E12): an id and its data.
 */
public interface Extension extends Tag {

    ExtensionData getExtensionData();

    ExtensionId getExtensionId();

    /**
     * The TLV tag this extension is encoded under.
     */
    short getTag();
}
