/*
 * Immutable description of code-entry accuracy: a required base and minLength plus optional
 * maxRetries and blockSlowdown. It is built either from JSON through GsonHelper or through the
 * nested Builder, and both routes call validate(). validate() requires base and minLength to be
 * non-null and checks every Integer that is present with TypeValidator.isUnsignedShort, throwing
 * IllegalStateException on failure. JSON parse failures become IllegalArgumentException.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class CodeAccuracyDescriptor implements Message {

  private final Integer base;

  private final Integer minLength;

  private final Integer maxRetries;

  private final Integer blockSlowdown;




  public static CodeAccuracyDescriptor fromJson(String json) {
    CodeAccuracyDescriptor descriptor;
    try {
      // Parser failures are wrapped in IllegalArgumentException with the original kept as cause.
      descriptor = GsonHelper.fromJson(json, CodeAccuracyDescriptor.class);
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

    // Gson fills the fields directly and checks nothing, so the builder's rules are applied here.
    descriptor.validate();

    return descriptor;
  }




  @Override
  public void validate() {
    // Only JSON input can leave base null, since the Builder receives both required values as int;
    // a JSON object without "base" fails here with "base is NULL".
    Preconditions.checkState(
      (base != null),
      "base is NULL"
    );
    Preconditions.checkState(
      TypeValidator.isUnsignedShort(base),
      "base is invalid value : ",
      base
    );

    Preconditions.checkState(
      (minLength != null),
      "minLength is NULL"
    );
    Preconditions.checkState(
      TypeValidator.isUnsignedShort(minLength),
      "minLength is invalid value : ",
      minLength
    );

    // The two optional values are range-checked only when set; null is accepted and means the
    // value is absent.
    if (maxRetries != null) {
      Preconditions.checkState(
        TypeValidator.isUnsignedShort(maxRetries),
        "maxRetries is invalid value : ",
        maxRetries
      );
    }

    if (blockSlowdown != null) {
      Preconditions.checkState(
        TypeValidator.isUnsignedShort(blockSlowdown),
        "blockSlowdown is invalid value : ",
        blockSlowdown
      );
    }
  }




  private CodeAccuracyDescriptor(Builder builder) {
    this.base = builder.base;
    this.minLength = builder.minLength;
    this.maxRetries = builder.maxRetries;
    this.blockSlowdown = builder.blockSlowdown;
  }




  /**
   * create a new builder
   *
   * @param base integer, REQUIRED
   * @param minLength integer, REQUIRED
   *
   * @return builder instance
   */
  public static Builder newBuilder(int base, int minLength) {
    return new Builder(
      base, minLength
    );
  }




  /**
   * get base
   *
   * @return a base
   */
  public int getBase() {
    // The Integer field is unboxed here. For instances from fromJson or build() it cannot be null,
    // because validate() has already rejected a null base.
    return base;
  }




  /**
   * get the blockSlowdown
   *
   * @return Integer
   */
  public Integer getBlockSlowdown() {
    return blockSlowdown;
  }




  /**
   * get the maxRetries
   *
   * @return Integer
   */
  public Integer getMaxRetries() {
    return maxRetries;
  }




  /**
   * get the minLength
   *
   * @return min length
   */
  public int getMinLength() {
    return minLength;
  }




  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }




  @Override
  public String toString() {
    return "CodeAccuracyDescriptor{" +
      "base=" + base +
      ", minLength=" + minLength +
      ", maxRetries=" + maxRetries +
      ", blockSlowdown=" + blockSlowdown +
      '}';
  }




  /**
   * base and minLength are fixed when the builder is created; only the two optional values can
   * change afterwards.
   */
  public static final class Builder
    implements Message.Builder {

    private final Integer base;

    private final Integer minLength;

    private Integer maxRetries;

    private Integer blockSlowdown;




    /**
     * Constructor with Common * REQUIRED
     *
     * @param base integer, REQUIRED
     * @param minLength integer, REQUIRED
     */
    public Builder(int base, int minLength) {
      // Autoboxing the int arguments means the required fields are never null on this path, so
      // build() can fail only on range checks.
      this.base = base;
      this.minLength = minLength;
    }




    @Override
    public CodeAccuracyDescriptor build() {
      CodeAccuracyDescriptor descriptor = new CodeAccuracyDescriptor(this);

      // Throws IllegalStateException for out-of-range values rather than returning the descriptor.
      descriptor.validate();

      return descriptor;
    }




    /**
     * set the blockSlowdown
     *
     * @param blockSlowdown OPTIONAL
     *
     * @return builder
     */
    public Builder setBlockSlowdown(Integer blockSlowdown) {
      this.blockSlowdown = blockSlowdown;
      return this;
    }




    /**
     * set the maxRetries
     *
     * @param maxRetries OPTIONAL
     *
     * @return builder
     */
    public Builder setMaxRetries(Integer maxRetries) {
      this.maxRetries = maxRetries;
      return this;
    }

  }

}
