/*
 * Holds the inputs of a signing request and serializes them as nested TLV values under the 0x3403
 * command tag. newBuilder returns a finished instance from its eight arguments, and encode asks
 * each field to encode itself and hands the bytes to a TlvEncoder. Unlike the register request,
 * the app ID here is encoded without a null check, so it is required along with the authenticator
 * index, final challenge and key handle access token. The transaction content, verify token, key
 * handle list and extension list are optional and are dropped when null.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTransactionContent;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

/**
 * This class represent the UAF Sign command tag
 */
public final class SignCommand extends Commands {
    /**
     * The cast leaves 0x3403 unchanged because it is below 0x7FFF.
     */
    private static final short TAG_CMD = (short) 0x3403;
    private final TagAppId mTagAppId;
    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final TagFinalChallenge mTagFinalChallenge;
    private final TagKeyHandleAccessToken mTagKeyHandleAccessToken;
    /**
     * May hold several key handles; each one becomes its own nested value.
     */
    private final List<TagKeyHandle> mTagKeyHandleList;
    private final TagTransactionContent mTagTransactionContent;
    private final TagUserVerifyToken mTagUserVerifyToken;
    private final List<Extension> mTagExtensionList;

    private SignCommand(final TagAppId tagAppId,
                        final TagAuthenticatorIndex tagAuthenticatorIndex,
                        final TagFinalChallenge tagFinalChallenge,
                        final TagKeyHandleAccessToken tagKeyHandleAccessToken,
                        final List<TagKeyHandle> tagKeyHandleList,
                        final TagTransactionContent tagTransactionContent,
                        final TagUserVerifyToken tagUserVerifyToken,
                        final List<Extension> extensionList) {
        super(TAG_CMD);
        mTagAppId = tagAppId;
        mTagAuthenticatorIndex = tagAuthenticatorIndex;
        mTagExtensionList = extensionList;
        mTagFinalChallenge = tagFinalChallenge;
        mTagKeyHandleAccessToken = tagKeyHandleAccessToken;
        mTagKeyHandleList = tagKeyHandleList;
        mTagTransactionContent = tagTransactionContent;
        mTagUserVerifyToken = tagUserVerifyToken;
    }

    public static SignCommand newBuilder(final TagAppId tagAppId,
                                         final TagAuthenticatorIndex tagAuthenticatorIndex,
                                         final TagFinalChallenge tagFinalChallenge,
                                         final TagKeyHandleAccessToken tagKeyHandleAccessToken,
                                         final List<TagKeyHandle> tagKeyHandleList,
                                         final TagTransactionContent tagTransactionContent,
                                         final TagUserVerifyToken tagUserVerifyToken,
                                         final List<Extension> extensionList) {

        return new SignCommand(tagAppId,
                tagAuthenticatorIndex,
                tagFinalChallenge,
                tagKeyHandleAccessToken,
                tagKeyHandleList,
                tagTransactionContent,
                tagUserVerifyToken,
                extensionList);
    }

    @Override
    public final byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        // Nested values are written in this order: index, app ID, final challenge, optional
        // transaction content, access token, optional verify token, key handles, then extensions.
        // This differs from the constructor's parameter order, where the app ID comes first.
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());
        tlvEncoder.putValue(mTagAppId.encode());
        tlvEncoder.putValue(mTagFinalChallenge.encode());
        // When present, the transaction content sits between the challenge and the access token;
        // when null, nothing is written in its place.
        if (mTagTransactionContent != null) {
            tlvEncoder.putValue(mTagTransactionContent.encode());
        }
        tlvEncoder.putValue(mTagKeyHandleAccessToken.encode());
        if (mTagUserVerifyToken != null) {
            tlvEncoder.putValue(mTagUserVerifyToken.encode());
        }
        // Each handle is encoded in list order; with two handles in the list, two nested values
        // follow the verify token, or follow the access token if no verify token was given.
        if (mTagKeyHandleList != null) {
            for(TagKeyHandle keyHandle : mTagKeyHandleList) {
                tlvEncoder.putValue(keyHandle.encode());
            }
        }
        // Extensions always come last, after every key handle.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
