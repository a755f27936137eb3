/*
 * Holds the fields of a deregister request and serializes them into one TLV structure under the
 * 0x3404 command tag. A caller gets a finished instance from newBuilder, then calls encode, which
 * asks each field to encode itself and hands those bytes to a TlvEncoder in a fixed order. The app
 * ID, key ID and extension list may be null, and each is then left out. The authenticator index
 * and key handle access token are encoded without a null check, so both must be set.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

/**
 * This class represent the UAF Deregister command tag
 */
public final class DeregisterCommand extends Commands {
    /**
     * The (short) cast changes nothing because 0x3404 is below 0x7FFF; the same value goes to the
     * superclass and becomes the outer tag of the encoding.
     */
    private static final short TAG_CMD = (short) 0x3404;

    private final TagAppId mTagAppId;
    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final List<Extension> mTagExtensionList;
    private final TagKeyHandleAccessToken mTagKeyHandleAccessToken;
    private final TagKeyId mTagKeyId;

    private DeregisterCommand(TagAppId tagAppId,
                              TagAuthenticatorIndex tagAuthenticatorIndex,
                              TagKeyId tagKeyId,
                              TagKeyHandleAccessToken tagKeyHandleAccessToken,
                              List<Extension> tagExtensionList) {
        super(TAG_CMD);
        mTagAppId = tagAppId;
        mTagAuthenticatorIndex = tagAuthenticatorIndex;
        mTagExtensionList = tagExtensionList;
        mTagKeyHandleAccessToken = tagKeyHandleAccessToken;
        mTagKeyId = tagKeyId;
    }

    /**
     * Returns the finished command directly, storing the arguments without validation; the order
     * of values in the encoded output is set by encode, not by this parameter order.
     */
    public static DeregisterCommand newBuilder(TagAppId tagAppId,
                                               TagAuthenticatorIndex tagAuthenticatorIndex,
                                               TagKeyId tagKeyId,
                                               TagKeyHandleAccessToken tagKeyHandleAccessToken,
                                               List<Extension> tagExtensionList) {

        return new DeregisterCommand(tagAppId,
                tagAuthenticatorIndex,
                tagKeyId,
                tagKeyHandleAccessToken,
                tagExtensionList);
    }

    @Override
    public final byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        // Nested values are passed to the encoder in this order: index, optional app ID, access
        // token, optional key ID, then extensions, which differs from the newBuilder parameter
        // order where the key ID comes before the token.
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());
        if (mTagAppId != null) {
            tlvEncoder.putValue(mTagAppId.encode());
        }
        tlvEncoder.putValue(mTagKeyHandleAccessToken.encode());
        if (mTagKeyId != null) {
            tlvEncoder.putValue(mTagKeyId.encode());
        }
        // A null list and an empty list both add nothing; otherwise each extension becomes one
        // nested value, in list order.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
