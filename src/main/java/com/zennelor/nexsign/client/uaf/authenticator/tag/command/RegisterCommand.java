/*
 * Holds the inputs of a registration request and serializes them as nested TLV values under the
 * 0x3402 command tag. newBuilder passes its eight arguments straight to the constructor and
 * returns the finished object; encode then asks each field to encode itself and hands the results
 * to a TlvEncoder. The app ID, the user verification token and the extension list are optional and
 * are omitted when null. The authenticator index, final challenge, user name, attestation type and
 * key handle access token have no null check and must all be set.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

/**
 * This class represent the UAF Register command tag
 */
public final class RegisterCommand extends Commands {
    /**
     * 0x3402 fits in a short, so no cast is written; the value serves both as the superclass tag
     * and as the outer tag of the encoding.
     */
    private static final short TAG_CMD = 0x3402;

    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final TagAppId mTagAppId;
    private final TagFinalChallenge mTagFinalChallenge;
    private final TagUserName mTagUserName;
    private final TagAttestationType mTagAttestationType;
    private final TagKeyHandleAccessToken mTagKeyHandleAccessToken;
    private final TagUserVerifyToken mTagUserVerifyToken;
    private final List<Extension> mTagExtensionList;

    private RegisterCommand(final TagAuthenticatorIndex tagAuthenticatorIndex,
                            final TagAppId tagAppId,
                            final TagFinalChallenge tagFinalChallenge,
                            final TagUserName tagUserName,
                            final TagAttestationType tagAttestationType,
                            final TagKeyHandleAccessToken tagKeyHandleAccessToken,
                            final TagUserVerifyToken tagUserVerifyToken,
                            final List<Extension> tagExtensionList) {
        super(TAG_CMD);
        mTagAuthenticatorIndex = tagAuthenticatorIndex;
        mTagAppId = tagAppId;
        mTagFinalChallenge = tagFinalChallenge;
        mTagUserName = tagUserName;
        mTagAttestationType = tagAttestationType;
        mTagKeyHandleAccessToken = tagKeyHandleAccessToken;
        mTagUserVerifyToken = tagUserVerifyToken;
        mTagExtensionList = tagExtensionList;
    }

    /**
     * Arguments are stored without validation; a missing required field only shows up as an
     * exception thrown from encode.
     */
    public static RegisterCommand newBuilder(final TagAuthenticatorIndex tagAuthenticatorIndex,
                                             final TagAppId tagAppId,
                                             final TagFinalChallenge tagFinalChallenge,
                                             final TagUserName tagUserName,
                                             final TagAttestationType tagAttestationType,
                                             final TagKeyHandleAccessToken tagKeyHandleAccessToken,
                                             final TagUserVerifyToken tagUserVerifyToken,
                                             final List<Extension> tagExtensionList) {
        return new RegisterCommand(tagAuthenticatorIndex,
                tagAppId,
                tagFinalChallenge,
                tagUserName,
                tagAttestationType,
                tagKeyHandleAccessToken,
                tagUserVerifyToken,
                tagExtensionList);
    }

    @Override
    public final byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        // These calls fix the order of nested values: index, optional app ID, final challenge,
        // user name, attestation type, access token, optional verify token, then extensions. This
        // matches the parameter order of newBuilder.
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());
        if (mTagAppId != null) {
            tlvEncoder.putValue(mTagAppId.encode());
        }
        tlvEncoder.putValue(mTagFinalChallenge.encode());
        tlvEncoder.putValue(mTagUserName.encode());
        tlvEncoder.putValue(mTagAttestationType.encode());
        tlvEncoder.putValue(mTagKeyHandleAccessToken.encode());
        // A null verify token is left out entirely, so the access token is followed directly by
        // any extensions.
        if (mTagUserVerifyToken != null) {
            tlvEncoder.putValue(mTagUserVerifyToken.encode());
        }
        // Each extension is encoded in list order after all fixed fields; an empty list adds
        // nothing.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
