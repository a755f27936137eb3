/*
 * Immutable description of a PNG display: seven required Integer header fields and an optional
 * list of RgbPalletteEntry palette entries. It is created from JSON through GsonHelper or through
 * the Builder, and both routes call validate(). validate() rejects any null required field and
 * checks width and height with TypeValidator.isUnsignedLong and the other five with isOctet. It
 * also requires any palette to be non-empty and free of nulls, and has each entry validate itself.
 * The palette is copied into the builder and copied again, unmodifiable, by each getPlteList call.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class DisplayPngCharacteristicsDescriptor implements Message {

  private final Integer width;

  private final Integer height;

  private final Integer bitDepth;

  private final Integer colorType;

  private final Integer compression;

  private final Integer filter;

  private final Integer interlace;

  /**
   * Null means no palette was given. A present but empty list is rejected by validate().
   */
  private final List<RgbPalletteEntry> plte;




  public static DisplayPngCharacteristicsDescriptor fromJson(String json) {
    DisplayPngCharacteristicsDescriptor descriptor;
    try {
      // Parser failures are rethrown as IllegalArgumentException carrying the original as cause.
      descriptor = GsonHelper.fromJson(json, DisplayPngCharacteristicsDescriptor.class);
    } catch (JsonSyntaxException e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    //noinspection ConstantConditions
    Preconditions.checkArgument(
      (descriptor != null),
      "gson.fromJson() return NULL"
    );

    descriptor.validate();

    return descriptor;
  }




  /**
   * Returns null, not an empty list, when there is no palette. Otherwise each call returns a fresh
   * ImmutableList copy, so changing the result throws UnsupportedOperationException and never
   * reaches the stored list. copyOf refuses null elements, which validate() has already ruled out.
   */
  public List<RgbPalletteEntry> getPlteList() {
    if (plte == null) {
      return null;
    }

    return ImmutableList.copyOf(plte);
  }

  @Override
  public void validate() {
    Preconditions.checkState(
      (width != null),
      "width is NULL"
    );
    // The null check just above must come first: calling intValue() on a null width would throw
    // NullPointerException instead of the descriptive IllegalStateException.
    Preconditions.checkState(
      TypeValidator.isUnsignedLong(width.intValue()),
      "width is invalid value : ",
      width
    );

    Preconditions.checkState(
      (height != null),
      "height is NULL"
    );
    Preconditions.checkState(
      TypeValidator.isUnsignedLong(height.intValue()),
      "height is invalid value : ",
      height
    );

    // The five byte-sized fields all follow the same pattern: a non-null check, then the value's
    // shortValue() passed to TypeValidator.isOctet.
    Preconditions.checkState(
      (bitDepth != null),
      "bitDepth is NULL"
    );
    if (bitDepth != null) {
      Preconditions.checkState(
        TypeValidator.isOctet(bitDepth.shortValue()),
        "bitDepth is invalid value : ",
        bitDepth.shortValue()
      );
    }

    Preconditions.checkState(
      (colorType != null),
      "colorType is NULL"
    );
    if (colorType != null) {
      Preconditions.checkState(
        TypeValidator.isOctet(colorType.shortValue()),
        "colorType is invalid value : ",
        colorType.shortValue()
      );
    }

    Preconditions.checkState(
      (compression != null),
      "compression is NULL"
    );
    if (compression != null) {
      Preconditions.checkState(
        TypeValidator.isOctet(compression.shortValue()),
        "compression is invalid value : ",
        compression.shortValue()
      );
    }

    Preconditions.checkState(
      (filter != null),
      "filter is NULL"
    );
    if (filter != null) {
      Preconditions.checkState(
        TypeValidator.isOctet(filter.shortValue()),
        "filter is invalid value : ",
        filter.shortValue()
      );
    }

    Preconditions.checkState(
      (interlace != null),
      "interlace is NULL"
    );
    if (interlace != null) {
      Preconditions.checkState(
        TypeValidator.isOctet(interlace.shortValue()),
        "interlace is invalid value : ",
        interlace.shortValue()
      );
    }

    // A palette that is present must have at least one entry. For example, setPlteList(new
    // ArrayList<>()) makes build() fail with "plte is EMPTY", while never calling setPlteList
    // leaves plte null and skips all these checks.
    if (plte != null) {
      Preconditions.checkState(
        !plte.isEmpty(),
        "plte is EMPTY"
      );

      for (RgbPalletteEntry entry : plte) {
        Preconditions.checkState(
          (entry != null),
          "plte has NULL"
        );
        // Each entry applies its own rules, and any exception it throws propagates out of this
        // validate() unchanged.
        entry.validate();
      }
    }
  }




  private DisplayPngCharacteristicsDescriptor(Builder builder) {
    this.width = builder.width;
    this.height = builder.height;
    this.bitDepth = builder.bitDepth;
    this.colorType = builder.colorType;
    this.compression = builder.compression;
    this.filter = builder.filter;
    this.interlace = builder.interlace;

    // The builder's list is stored without copying. setPlteList always installs a new list, so
    // later builder calls cannot reach a descriptor that was already built.
    this.plte = builder.plte;
  }




  /**
   * create a new builder
   *
   * @param width integer, REQUIRED
   * @param height integer, REQUIRED
   * @param bitDepth integer, REQUIRED
   * @param colorType integer, REQUIRED
   * @param compression integer, REQUIRED
   * @param filter integer, REQUIRED
   * @param interlace integer, REQUIRED
   *
   * @return builder instance
   */
  public static Builder newBuilder(int width, int height, int bitDepth, int colorType, int compression, int filter, int interlace) {
    // This factory is the only way to get a Builder, since the Builder constructor is private.
    return new Builder(
      width, height, bitDepth, colorType, compression, filter, interlace
    );
  }




  /**
   * get the bitDepth
   *
   * @return value
   */
  public int getBitDepth() {
    // Unboxes the stored Integer; instances from fromJson or build() hold no null here, because
    // validate() rejects one.
    return bitDepth;
  }




  /**
   * get the colorType
   *
   * @return value
   */
  public int getColourType() {
    return colorType;
  }




  /**
   * get the compression
   *
   * @return value
   */
  public int getCompression() {
    return compression;
  }




  /**
   * get the filter
   *
   * @return value
   */
  public int getFilter() {
    return filter;
  }




  /**
   * get the height
   *
   * @return a height
   */
  public int getHeight() {
    return height;
  }




  /**
   * get the interlace
   *
   * @return value
   */
  public int getInterlace() {
    return interlace;
  }




  /**
   * get the width
   *
   * @return a width
   */
  public int getWidth() {
    return width;
  }




  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }




  @Override
  public String toString() {
    return "DisplayPNGCharacteristicsDescriptor{" +
      "width=" + width +
      ", height=" + height +
      ", bitDepth=" + bitDepth +
      ", colorType=" + colorType +
      ", compression=" + compression +
      ", filter=" + filter +
      ", interlace=" + interlace +
      ", plte=" + plte +
      '}';
  }




  public static final class Builder
    implements Message.Builder {

    private final Integer width;

    private final Integer height;

    private final Integer bitDepth;

    private final Integer colorType;

    private final Integer compression;

    private final Integer filter;

    private final Integer interlace;

    private List<RgbPalletteEntry> plte;




    /**
     * Constructor with Common * REQUIRED
     *
     * @param width integer, REQUIRED
     * @param height integer, REQUIRED
     * @param bitDepth integer, REQUIRED
     * @param colorType integer, REQUIRED
     * @param compression integer, REQUIRED
     * @param filter integer, REQUIRED
     * @param interlace integer, REQUIRED
     */
    private Builder(int width, int height, int bitDepth, int colorType, int compression, int filter, int interlace) {
      // The int arguments are autoboxed, so the required fields are never null on the builder
      // path.
      this.width = width;
      this.height = height;
      this.bitDepth = bitDepth;
      this.colorType = colorType;
      this.compression = compression;
      this.filter = filter;
      this.interlace = interlace;
    }




    @Override
    public DisplayPngCharacteristicsDescriptor build() {
      DisplayPngCharacteristicsDescriptor descriptor = new DisplayPngCharacteristicsDescriptor(this);

      // Throws IllegalStateException if a range check or palette check fails.
      descriptor.validate();

      return descriptor;
    }




    /**
     * set PlteList value
     *
     * @param plteList OPTIONAL
     *
     * @return builder
     */
    public Builder setPlteList(List<RgbPalletteEntry> plteList) {
      // A null argument is ignored rather than clearing the palette:
      // setPlteList(list).setPlteList(null) still keeps the copy of list.
      if (plteList != null) {
        // Copies the caller's list, so the caller's later changes to it do not affect the builder
        // or what it builds.
        this.plte = new ArrayList<>(plteList);
      }
      return this;
    }

  }

}
