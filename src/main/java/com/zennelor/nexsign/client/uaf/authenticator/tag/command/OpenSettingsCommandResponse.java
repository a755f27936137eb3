/*
 * Serializes the reply to an OpenSettings request under the 0x3606 tag, holding a required status
 * code followed by any extensions in list order. newBuilder stores the values as given, and the
 * status code is checked only when encode runs.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

import com.google.common.base.Preconditions;

/**
 * This class represent the UAF OpenSettings command response tag
 */
public final class OpenSettingsCommandResponse extends Commands {
    private static final short TAG_CMD = 0x3606;
    private final TagStatusCode mTagStatusCode;
    private final List<Extension> mTagExtensionList;

    private OpenSettingsCommandResponse(final TagStatusCode tagStatusCode,
                                        final List<Extension> tagExtensionList) {
        super(TAG_CMD);
        mTagStatusCode = tagStatusCode;
        mTagExtensionList = tagExtensionList;
    }

    public static OpenSettingsCommandResponse newBuilder(final TagStatusCode tagStatusCode,
                                                         final List<Extension> tagExtensionList) {
        return new OpenSettingsCommandResponse(tagStatusCode, tagExtensionList);
    }

    @Override
    public final byte[] encode() {
        // Because the check is here and not in newBuilder, an instance with a null status can be
        // built, but it throws NullPointerException with this message once encode is called.
        Preconditions.checkNotNull(mTagStatusCode, "mTagStatusCode is NULL");

        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagStatusCode.encode());
        // With a null list, the status code is the only nested value.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
