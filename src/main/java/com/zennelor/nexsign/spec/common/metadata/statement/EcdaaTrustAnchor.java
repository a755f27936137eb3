package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * Parameters for an ECDAA trust anchor; all six fields are required strings whose content is not
 * checked here.
 */
public class EcdaaTrustAnchor implements Message {

  private final String X;

  private final String Y;

  private final String c;

  private final String sx;

  private final String sy;

  private final String G1Curve;




  /**
   * Parse errors and null input become IllegalArgumentException; validation then enforces presence
   * of every field.
   */
  public static EcdaaTrustAnchor fromJson(String json) {
    EcdaaTrustAnchor ecdaaTrustAnchor;
    try {
      ecdaaTrustAnchor = GsonHelper.fromJson(json, EcdaaTrustAnchor.class);
    } catch (JsonSyntaxException e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    //noinspection ConstantConditions
    Preconditions.checkArgument(
      (ecdaaTrustAnchor != null),
      "gson.fromJson() return NULL"
    );

    ecdaaTrustAnchor.validate();

    return ecdaaTrustAnchor;
  }




  /**
   * Only null is rejected; empty strings and the string contents are accepted.
   */
  @Override
  public void validate() {
    Preconditions.checkState(
      (X != null),
      "X is NULL"
    );

    Preconditions.checkState(
      (Y != null),
      "Y is NULL"
    );

    Preconditions.checkState(
      (c != null),
      "c is NULL"
    );

    Preconditions.checkState(
      (sx != null),
      "sx is NULL"
    );

    Preconditions.checkState(
      (sy != null),
      "sy is NULL"
    );

    Preconditions.checkState(
      (G1Curve != null),
      "G1Curve is NULL"
    );
  }




  /**
   * Reached only through Builder.build(), which validates immediately.
   */
  private EcdaaTrustAnchor(Builder builder) {
    this.X = builder.X;
    this.Y = builder.Y;
    this.c = builder.c;
    this.sx = builder.sx;
    this.sy = builder.sy;
    this.G1Curve = builder.G1Curve;
  }




  /**
   * create a new builder
   *
   * @param X REQUIRED
   * @param Y REQUIRED
   * @param c REQUIRED
   * @param sx REQUIRED
   * @param sy REQUIRED
   * @param G1Curve REQUIRED
   *
   * @return builder instance
   */
  public static Builder newBuilder(String X, String Y, String c, String sx, String sy, String G1Curve) {
    return new Builder(
      X, Y, c, sx, sy, G1Curve
    );
  }




  /**
   * get the c
   *
   * @return value
   */
  public String getC() {
    return c;
  }




  /**
   * get the G1Curve
   *
   * @return value
   */
  public String getG1Curve() {
    return G1Curve;
  }




  /**
   * get the sx
   *
   * @return value
   */
  public String getSx() {
    return sx;
  }




  /**
   * get the sy
   *
   * @return value
   */
  public String getSy() {
    return sy;
  }




  /**
   * get the X
   *
   * @return value
   */
  public String getX() {
    return X;
  }




  /**
   * get the Y
   *
   * @return value
   */
  public String getY() {
    return Y;
  }




  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }




  @Override
  public String toString() {
    return "EcdaaTrustAnchor{" +
      "X=" + X +
      ", Y=" + Y +
      ", c=" + c +
      ", sx=" + sx +
      ", sy=" + sy +
      ", G1Curve=" + G1Curve +
      '}';
  }




  public static final class Builder
    implements Message.Builder {

    private final String X;

    private final String Y;

    private final String c;

    private final String sx;

    private final String sy;

    private final String G1Curve;




    /**
     * Constructor with Common * REQUIRED
     *
     * @param X REQUIRED
     * @param Y REQUIRED
     * @param c REQUIRED
     * @param sx REQUIRED
     * @param sy REQUIRED
     * @param G1Curve REQUIRED
     */
    public Builder(String X, String Y, String c, String sx, String sy, String G1Curve) {
      this.X = X;
      this.Y = Y;
      this.c = c;
      this.sx = sx;
      this.sy = sy;
      this.G1Curve = G1Curve;
    }




    /**
     * Validation of the new instance throws if any required value was null.
     */
    @Override
    public EcdaaTrustAnchor build() {
      EcdaaTrustAnchor ecdaaTrustAnchor = new EcdaaTrustAnchor(this);

      ecdaaTrustAnchor.validate();

      return ecdaaTrustAnchor;
    }

  }

}
