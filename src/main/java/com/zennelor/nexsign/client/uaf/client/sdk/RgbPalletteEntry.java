/*
 * Wraps one metadata-statement palette entry and forwards its red, green and blue components.
 * DisplayPngCharacteristicsDescriptor.getPlteList builds these.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

public class RgbPalletteEntry {

    private final com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry rgbPalletteEntry;

    /**
     * Package-private. A null entry raises IllegalArgumentException, which getPlteList catches to
     * skip that entry.
     */
    RgbPalletteEntry(com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry rgbPalletteEntry) {
        Preconditions.checkArgument(rgbPalletteEntry != null, "rgbPalletteEntry is null");
        this.rgbPalletteEntry = rgbPalletteEntry;
    }

    public int getB() {
        return rgbPalletteEntry.getB();
    }

    public int getG() {
        return rgbPalletteEntry.getG();
    }

    public int getR() {
        return rgbPalletteEntry.getR();
    }

    @Override
    public String toString() {
        return "rgbPalletteEntry{" +
                "r=" + rgbPalletteEntry.getR() +
                ", g=" + rgbPalletteEntry.getG() +
                ", b=" + rgbPalletteEntry.getB() +
                '}';
    }
}
