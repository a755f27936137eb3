/*
 * Wraps a single status code in a TLV structure under the 0x3604 response tag: newBuilder stores
 * the status, and encode passes the status's own encoding as the only nested value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

/**
 * This class represent the UAF Deregister command response tag
 */
public final class DeregisterCommandResponse extends Commands {
    private static final short TAG_CMD = (short) 0x3604;
    private final TagStatusCode mTagStatusCode;
    private List<Extension> mTagExtensionList;

    private DeregisterCommandResponse(final TagStatusCode tagStatusCode) {
        super(TAG_CMD);
        mTagStatusCode = tagStatusCode;
    }

    public static DeregisterCommandResponse newBuilder(final TagStatusCode tagStatusCode) {
        return new DeregisterCommandResponse(tagStatusCode);
    }

    @Override
    public final byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        // The status code must be set, since it is encoded without a null check.
        tlvEncoder.putValue(mTagStatusCode.encode());
        return tlvEncoder.encode();
    }
}
