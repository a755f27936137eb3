/*
 * Builds a GetInfo request, which carries no fields: encode produces a TLV structure for the
 * 0x3401 command tag with nothing passed as its value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

/**
 * This class represent the UAF GetInfo command tag
 */
public final class GetInfoCommand extends Commands {
    private static final String TAG = "GetInfoCommand";
    private static final short TAG_CMD = (short) 0x3401;

    private GetInfoCommand() {
        super(TAG_CMD);
    }

    public static GetInfoCommand newBuilder() {
        return new GetInfoCommand();
    }

    @Override
    public final byte[] encode() {
        // No putValue call is made, so the encoder only ever sees the command tag.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        return tlvEncoder.encode();
    }
}
