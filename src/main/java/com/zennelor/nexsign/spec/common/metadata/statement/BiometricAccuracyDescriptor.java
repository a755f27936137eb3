/*
 * Immutable set of biometric accuracy figures: four optional Double rates and three optional
 * Integer limits. Instances come either from JSON through GsonHelper or from the nested Builder,
 * and both routes finish in validate(). validate() requires at least one field to be set and
 * checks each Integer limit that is present with TypeValidator.isUnsignedShort. Rule violations
 * throw IllegalStateException from Preconditions.checkState, while JSON parse failures are
 * rethrown as IllegalArgumentException.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class BiometricAccuracyDescriptor implements Message {

  /**
   * Every field may be null, meaning the value was not supplied; a key missing from the JSON
   * leaves its field null.
   */
  private final Double FAR, FRR, EER, FAAR;

  private final Integer maxReferenceDataSets, maxRetries, blockSlowdown;




  public static BiometricAccuracyDescriptor fromJson(String json) {
    BiometricAccuracyDescriptor descriptor;
    try {
      // Each parser failure caught below is rethrown as IllegalArgumentException with the original
      // as its cause, so callers handle one exception type for bad input.
      descriptor = GsonHelper.fromJson(json, BiometricAccuracyDescriptor.class);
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

    // Parsing enforces none of the rules, so they are applied here; for example the JSON {} gives
    // an object with every field null, which fails with "At least one of the values MUST be set!".
    descriptor.validate();

    return descriptor;
  }




  @Override
  public void validate() {
    // Passes when any one of the seven fields is non-null: a descriptor holding only FAR = 0.002
    // is accepted, while one holding nothing throws IllegalStateException.
    Preconditions.checkState(
      (
        (FAR != null) ||
        (FRR != null) ||
        (EER != null) ||
        (FAAR != null) ||
        (maxReferenceDataSets != null) ||
        (maxRetries != null) ||
        (blockSlowdown != null)
      ),
      "At least one of the values MUST be set!"
    );

    // Each limit is range-checked only when present. The message template has no %s, so Guava
    // appends the argument in brackets; a rejected maxRetries of 70000 reads "maxRetries is
    // invalid value :  [70000]".
    if (maxReferenceDataSets != null) {
      Preconditions.checkState(
        TypeValidator.isUnsignedShort(maxReferenceDataSets),
        "maxReferenceDataSets is invalid value : ",
        maxReferenceDataSets
      );
    }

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




  /**
   * Copies the builder's values without checks; the callers run validate() afterwards.
   */
  private BiometricAccuracyDescriptor(Builder builder) {
    this.FAR = builder.FAR;
    this.FRR = builder.FRR;
    this.EER = builder.EER;
    this.FAAR = builder.FAAR;

    this.maxReferenceDataSets = builder.maxReferenceDataSets;
    this.maxRetries = builder.maxRetries;
    this.blockSlowdown = builder.blockSlowdown;
  }




  /**
   * create a new builder
   *
   * @return a builder instance
   */
  public static Builder newBuilder() {
    return new Builder();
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
   * get the EER
   *
   * @return Double
   */
  public Double getEer() {
    return EER;
  }




  /**
   * get the FAAR
   *
   * @return Double
   */
  public Double getFaar() {
    return FAAR;
  }




  /**
   * get the FAR
   *
   * @return Double
   */
  public Double getFar() {
    return FAR;
  }




  /**
   * get the FRR
   *
   * @return Double
   */
  public Double getFrr() {
    return FRR;
  }




  /**
   * get the maxReferenceDataSets
   *
   * @return Integer
   */
  public Integer getMaxReferenceDataSets() {
    return maxReferenceDataSets;
  }




  /**
   * get the maxRetries
   *
   * @return Integer
   */
  public Integer getMaxRetries() {
    return maxRetries;
  }




  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }




  @Override
  public String toString() {
    return "BiometricAccuracyDescriptor{" +
      "FAR=" + FAR +
      ", FRR=" + FRR +
      ", EER=" + EER +
      ", FAAR=" + FAAR +
      ", maxReferenceDataSets=" + maxReferenceDataSets +
      ", maxRetries=" + maxRetries +
      ", blockSlowdown=" + blockSlowdown +
      '}';
  }




  /**
   * Mutable and reusable: each build() makes a new descriptor from the current values, and passing
   * null to a setter clears that value.
   */
  public static final class Builder
    implements Message.Builder {

    private Double FAR, FRR, EER, FAAR;

    private Integer maxReferenceDataSets, maxRetries, blockSlowdown;




    @Override
    public BiometricAccuracyDescriptor build() {
      BiometricAccuracyDescriptor descriptor = new BiometricAccuracyDescriptor(this);

      // build() throws instead of returning an invalid object, so newBuilder().build() with
      // nothing set fails with IllegalStateException.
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
     * set the EER
     *
     * @param EER OPTIONAL
     *
     * @return builder
     */
    public Builder setEer(Double EER) {
      this.EER = EER;
      return this;
    }




    /**
     * set the FAAR
     *
     * @param FAAR OPTIONAL
     *
     * @return builder
     */
    public Builder setFaar(Double FAAR) {
      this.FAAR = FAAR;
      return this;
    }




    /**
     * set the FAR
     *
     * @param FAR OPTIONAL
     *
     * @return builder
     */
    public Builder setFar(Double FAR) {
      this.FAR = FAR;
      return this;
    }




    /**
     * set the FRR
     *
     * @param FRR OPTIONAL
     *
     * @return builder
     */
    public Builder setFrr(Double FRR) {
      this.FRR = FRR;
      return this;
    }




    /**
     * set the maxReferenceDataSets
     *
     * @param maxReferenceDataSets OPTIONAL
     *
     * @return builder
     */
    public Builder setMaxReferenceDataSets(Integer maxReferenceDataSets) {
      this.maxReferenceDataSets = maxReferenceDataSets;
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
