package com.zennelor.nexsign.spec.uaf.v1tlv;

/**
 * One UAF V1 TLV item: it checks its values and encodes itself as tag, length, value.
 */
public interface Tag {

    /**
     * Returns the item as tag, length and value bytes.
     */
    byte[] encode();

    /** Throws IllegalStateException when a value is missing or out of range. */
    void validate();
}
