/*
 * Exposes one authenticator's descriptive properties to SDK callers by holding a message-layer
 * Authenticator and forwarding each getter to it. Scalar and string values pass straight through.
 * The UAF version list and the display PNG characteristics list are rebuilt as lists of this
 * package's Version and DisplayPngCharacteristicsDescriptor wrappers. Any entry whose wrapper
 * constructor throws IllegalArgumentException is dropped. The constructor is package-private, so
 * instances can be created only by code in this package; DiscoveryData builds them from its
 * available authenticator list.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

public class Authenticator {

    private final static String className = Authenticator.class.getSimpleName();

    /**
     * The wrapped message object. Every getter and toString read from it, and the constructor
     * guarantees it is not null.
     */
    private final com.zennelor.nexsign.client.uaf.client.common.message.Authenticator authenticator;

    /**
     * Throws IllegalArgumentException for a null argument.
     * DiscoveryData.getAvailableAuthenticatorList relies on this to skip null entries, because it
     * catches that exception.
     */
    Authenticator(com.zennelor.nexsign.client.uaf.client.common.message.Authenticator authenticator) {
        Preconditions.checkArgument(authenticator != null, "authenticator is null");
        this.authenticator = authenticator;
    }

    public String getAaid() {
        return authenticator.getAaid();
    }

    public String getAssertionScheme() {
        return authenticator.getAssertionScheme();
    }

    public int getAttachmentHint() {
        return authenticator.getAttachmentHint();
    }

    public List<Short> getAttestationTypeList() {
        return authenticator.getAttestationTypeList();
    }

    public short getAuthenticationAlgorithm() {
        return authenticator.getAuthenticationAlgorithm();
    }

    public String getDescription() {
        return authenticator.getDescription();
    }

    public String getIcon() {
        return authenticator.getIcon();
    }

    public short getKeyProtection() {
        return authenticator.getKeyProtection();
    }

    public short getMatcherProtection() {
        return authenticator.getMatcherProtection();
    }

    public List<String> getSupportedExtensionIdList() {
        return authenticator.getSupportedExtensionIdList();
    }

    /**
     * Returns null when the underlying list is null; otherwise it returns a new list in source
     * order. An entry is left out whenever new Version throws IllegalArgumentException, so the
     * result can be shorter than the source: three source entries with one rejected give a
     * two-element list.
     */
    public List<Version> getSupportedUafVersionList() {
        List<com.zennelor.nexsign.spec.uaf.common.Version> versionList = authenticator.getSupportedUafVersionList();
        if (versionList == null) {
            return null;
        }
        List<Version> retVersionList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.uaf.common.Version version : versionList) {
            try {
                retVersionList.add(new Version(version));
            } catch (IllegalArgumentException e) {
                // nothing to do
            }
        }

        return retVersionList;
    }

    public short getTcDisplay() {
        return authenticator.getTcDisplay();
    }

    public String getTcDisplayContentType() {
        return authenticator.getTcDisplayContentType();
    }

    /**
     * Follows the same conversion as the version list. Null stays null, and null descriptors are
     * dropped because the DisplayPngCharacteristicsDescriptor constructor rejects them with
     * IllegalArgumentException.
     */
    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
        List<com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor> pngCharaList = authenticator.getTcDisplayPNGCharacteristicList();
        if (pngCharaList == null) {
            return null;
        }
        List<DisplayPngCharacteristicsDescriptor> retPngCharaList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor pngDesc : pngCharaList) {
            try {
                retPngCharaList.add(new DisplayPngCharacteristicsDescriptor(pngDesc));
            } catch (IllegalArgumentException e) {
                // nothing to do
            }
        }

        return retPngCharaList;
    }

    public String getTitle() {
        return authenticator.getTitle();
    }

    public int getUserVerification() {
        return authenticator.getUserVerification();
    }

    public boolean isSecondFactorOnly() {
        return authenticator.isSecondFactorOnly();
    }

    @Override
    public String toString() {
        // Prints the raw message-layer values, so the list fields show the underlying objects
        // rather than the wrappers returned by the getters above.
        final StringBuilder sb = new StringBuilder("Authenticator{");
        sb.append("aaid='").append(authenticator.getAaid()).append('\'');
        sb.append(", description='").append(authenticator.getDescription()).append('\'');

        final String icon = authenticator.getIcon();
        // Icons longer than this are cut for display. A 100-character icon prints as its first 30
        // characters followed by " ...". An icon of 30 characters or fewer, or null, is printed as
        // it is.
        final int VIEW_ICON_IMAGE_DATA_LEN = 30;
        if ((icon != null) && (!icon.isEmpty()) && (VIEW_ICON_IMAGE_DATA_LEN < icon.length())) {
            sb.append(", icon='").append(icon.substring(0, VIEW_ICON_IMAGE_DATA_LEN)).append(" ...").append('\'');
        } else {
            sb.append(", icon='").append(icon).append('\'');
        }

        sb.append(", supportedUAFVersions=").append(authenticator.getSupportedUafVersionList());
        sb.append(", userVerification=").append(authenticator.getUserVerification());
        sb.append(", keyProtection=").append(authenticator.getKeyProtection());
        sb.append(", matcherProtection=").append(authenticator.getMatcherProtection());
        sb.append(", attachmentHint=").append(authenticator.getAttachmentHint());
        sb.append(", tcDisplay=").append(authenticator.getTcDisplay());
        sb.append(", authenticationAlgorithm=").append(authenticator.getAuthenticationAlgorithm());
        sb.append(", attestationTypes=").append(authenticator.getAttestationTypeList());
        sb.append(", assertionScheme='").append(authenticator.getAssertionScheme()).append('\'');
        sb.append(", title='").append(authenticator.getTitle()).append('\'');
        sb.append(", isSecondFactorOnly=").append(authenticator.isSecondFactorOnly());
        sb.append(", tcDisplayContentType='").append(authenticator.getTcDisplayContentType()).append('\'');
        sb.append(", tcDisplayPNGCharacteristics=").append(authenticator.getTcDisplayPNGCharacteristicList());
        sb.append(", supportedExtensionIDs='").append(authenticator.getSupportedExtensionIdList()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
