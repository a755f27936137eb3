/*
 * Builds the TLV block for one authenticator by encoding each child tag and appending the results
 * as the value of tag 0x3811. The order in encode differs from the constructor order: the index
 * comes first, then the AAID, the metadata and the assertion scheme, then the optional display
 * type and PNG characteristics, then the attestation types, and finally the extension ids.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import java.util.List;

/**
 * Nested tag describing one authenticator: each child tag, and each entry of the lists, is encoded
 * whole as part of the value. The display content type and the lists after it are optional.
 */
public class TagAuthenticatorInfo {

    private static final short TAG = 0x3811;

    private final TagAaid mAaid;
    /**
     * Unlike the other two lists, this one is iterated without a null check, so it must be
     * non-null; an empty list adds no tags.
     */
    private final List<TagAttestationType> mAttestationTypes;
    private final TagAuthenticatorIndex mAuthenticatorIndex;
    private final TagAuthenticatorMetadata mMetadata;
    private final TagAssertionScheme mAssertionScheme;
    private final TagTcDisplayContentType mTcDisplayContentType;
    private final List<TagTcDisplayPngCharacteristics> mTcDisplayPngCharacteristics;
    private final List<TagSupportedExtensionId> mSupportedExtensionIds;

    public TagAuthenticatorInfo(TagAaid aaid, List<TagAttestationType> attestationTypes,
            TagAuthenticatorIndex authenticatorIndex, TagAuthenticatorMetadata metadata,
            TagAssertionScheme assertionScheme, TagTcDisplayContentType tcDisplayContentType,
            List<TagTcDisplayPngCharacteristics> tcDisplayPngCharacteristics,
            List<TagSupportedExtensionId> supportedExtensionIds) {
        mAaid = aaid;
        mAttestationTypes = attestationTypes;
        mAuthenticatorIndex = authenticatorIndex;
        mMetadata = metadata;
        mAssertionScheme = assertionScheme;
        mTcDisplayContentType = tcDisplayContentType;
        mTcDisplayPngCharacteristics = tcDisplayPngCharacteristics;
        mSupportedExtensionIds = supportedExtensionIds;
    }

    public byte[] encode() {
        // The four required children are always encoded, so a null in any of them throws before
        // any bytes are returned.
        TlvEncoder encoder = TlvEncoder.newEncoder(TAG)
                .putValue(mAuthenticatorIndex.encode())
                .putValue(mAaid.encode())
                .putValue(mMetadata.encode())
                .putValue(mAssertionScheme.encode());
        // Optional children are skipped when null, and an empty list likewise adds nothing to the
        // value.
        if (mTcDisplayContentType != null) {
            encoder.putValue(mTcDisplayContentType.encode());
        }
        if (mTcDisplayPngCharacteristics != null) {
            for (TagTcDisplayPngCharacteristics characteristics : mTcDisplayPngCharacteristics) {
                encoder.putValue(characteristics.encode());
            }
        }
        // Each attestation type is appended as its own child tag; for example, two types give two
        // consecutive tags.
        for (TagAttestationType attestationType : mAttestationTypes) {
            encoder.putValue(attestationType.encode());
        }
        if (mSupportedExtensionIds != null) {
            for (TagSupportedExtensionId extensionId : mSupportedExtensionIds) {
                encoder.putValue(extensionId.encode());
            }
        }
        return encoder.encode();
    }
}
