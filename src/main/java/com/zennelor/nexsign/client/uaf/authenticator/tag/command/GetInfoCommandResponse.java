/*
 * Serializes a GetInfo reply into one TLV structure under the 0x3601 tag. newBuilder stores the
 * status code, API version, authenticator info list and optional extension list, and encode passes
 * each one's own encoding to a TlvEncoder. The order is the status first, then the version, then
 * every info entry in list order, then any extensions. Only the extension list is checked for
 * null; the other three fields are used directly, so they must be set before encode is called.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagApiVersion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorInfo;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

/**
 * This class represent the UAF GetInfo command response tag
 */
public final class GetInfoCommandResponse extends Commands {
    private static final short TAG_CMD = (short) 0x3601;

    private final TagStatusCode mTagStatusCode;
    private final TagApiVersion mTagApiVersion;
    private final List<TagAuthenticatorInfo> mTagAuthenticatorInfoList;
    private final List<Extension> mTagExtensionList;

    private GetInfoCommandResponse(final TagStatusCode tagStatusCode,
                                   final TagApiVersion tagApiVersion,
                                   final List<TagAuthenticatorInfo> tagAuthenticatorInfoList,
                                   final List<Extension> tagExtensionList) {
        super(TAG_CMD);
        mTagStatusCode = tagStatusCode;
        mTagApiVersion = tagApiVersion;
        mTagAuthenticatorInfoList = tagAuthenticatorInfoList;
        mTagExtensionList = tagExtensionList;
    }

    public static GetInfoCommandResponse newBuilder(final TagStatusCode tagStatusCode,
                                                    final TagApiVersion tagApiVersion,
                                                    final List<TagAuthenticatorInfo> tagAuthenticatorInfoList,
                                                    final List<Extension> tagExtensionList) {
        return new GetInfoCommandResponse(tagStatusCode,
                tagApiVersion,
                tagAuthenticatorInfoList,
                tagExtensionList);
    }

    @Override
    public final byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagStatusCode.encode());
        tlvEncoder.putValue(mTagApiVersion.encode());
        // The info list must be non-null but may be empty; with three entries, three nested values
        // follow the API version, in the same order as the list.
        for (TagAuthenticatorInfo info : mTagAuthenticatorInfoList) {
            tlvEncoder.putValue(info.encode());
        }
        // A null extension list is skipped, so a reply without extensions ends after the last info
        // entry.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
