/*
 * Serializes an OpenSettings request that names one authenticator by index and can carry
 * extensions, under the 0x3406 command tag. newBuilder stores both values unchecked, and encode
 * enforces the one required field before writing the index, then the extensions.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

import com.google.common.base.Preconditions;

/**
 * This class represent the UAF OpenSettings command tag
 */
public final class OpenSettingsCommand extends Commands {
    /**
     * No cast is needed because 0x3406 fits in a short.
     */
    private static final short TAG_CMD = 0x3406;

    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final List<Extension> mTagExtensionList;

    private OpenSettingsCommand(TagAuthenticatorIndex tagAuthenticatorIndex,
                                List<Extension> tagExtensionList) {
        super(TAG_CMD);
        mTagAuthenticatorIndex = tagAuthenticatorIndex;
        mTagExtensionList = tagExtensionList;
    }

    public static OpenSettingsCommand newBuilder(TagAuthenticatorIndex tagAuthenticatorIndex,
                                                 List<Extension> tagExtensionList) {

        return new OpenSettingsCommand(tagAuthenticatorIndex,
                tagExtensionList);
    }

    @Override
    public final byte[] encode() {
        // Guava's checkNotNull throws NullPointerException with this message when the index is
        // missing, so a command built without an index fails before any encoder is created.
        Preconditions.checkNotNull(mTagAuthenticatorIndex, "mTagAuthenticatorIndex is NULL");

        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());
        // Extensions are optional; a null list leaves the index as the only nested value.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
