/*
 * Wraps a metadata-statement DisplayPngCharacteristicsDescriptor so SDK callers can read the PNG
 * characteristics listed for an authenticator's display. Integer fields such as width, height and
 * bit depth are forwarded directly. The palette list is rebuilt as RgbPalletteEntry wrappers,
 * skipping entries that RgbPalletteEntry's constructor rejects.
 * Authenticator.getTcDisplayPNGCharacteristicList produces these objects.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

public class DisplayPngCharacteristicsDescriptor {

    private final static String className = DisplayPngCharacteristicsDescriptor.class.getSimpleName();

    private final com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor pngCharaDesc;

    /**
     * Package-private. It throws IllegalArgumentException on null, which
     * Authenticator.getTcDisplayPNGCharacteristicList catches to drop null entries.
     */
    DisplayPngCharacteristicsDescriptor(com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor pngCharaDesc) {
        Preconditions.checkArgument(pngCharaDesc != null, "displayPngCharacteristicsDescriptor is null");
        this.pngCharaDesc = pngCharaDesc;
    }

    public int getBitDepth() {
        return pngCharaDesc.getBitDepth();
    }

    public int getColourType() {
        return pngCharaDesc.getColourType();
    }

    public int getCompression() {
        return pngCharaDesc.getCompression();
    }

    public int getFilter() {
        return pngCharaDesc.getFilter();
    }

    public int getHeight() {
        return pngCharaDesc.getHeight();
    }

    public int getInterlace() {
        return pngCharaDesc.getInterlace();
    }

    /**
     * A null palette stays null. Otherwise the method returns a new list in source order, and null
     * entries fail the RgbPalletteEntry precondition and are left out, so two entries with one
     * null give a one-element list.
     */
    public List<RgbPalletteEntry> getPlteList() {
        List<com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry> rgbPlteList = pngCharaDesc.getPlteList();
        if (rgbPlteList == null) {
            return null;
        }
        List<RgbPalletteEntry> retRgbPlteList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry rgbPlte : rgbPlteList) {
            try {
                retRgbPlteList.add(new RgbPalletteEntry(rgbPlte));
            } catch (IllegalArgumentException e) {
                // nothing to do
            }
        }
        return retRgbPlteList;
    }

    public int getWidth() {
        return pngCharaDesc.getWidth();
    }

    @Override
    public String toString() {
        // Lists the raw palette entries from the underlying descriptor rather than the wrappers.
        return "DisplayPNGCharacteristicsDescriptor{" +
                "width=" + pngCharaDesc.getWidth() +
                ", height=" + pngCharaDesc.getHeight() +
                ", bitDepth=" + pngCharaDesc.getBitDepth() +
                ", colourType=" + pngCharaDesc.getColourType() +
                ", compression=" + pngCharaDesc.getCompression() +
                ", filter=" + pngCharaDesc.getFilter() +
                ", interlace=" + pngCharaDesc.getInterlace() +
                ", plte=" + pngCharaDesc.getPlteList() +
                '}';
    }
}
