/*
 * Immutable extension descriptor with a required id and fail_if_unknown flag plus an optional tag
 * and data string. It is created from JSON through GsonHelper or through the Builder, and both
 * routes run validate(). validate() rejects a null id or a null fail_if_unknown, and when a tag is
 * present it requires TypeValidator.isUnsignedShort to accept it; data is not checked. Rule
 * violations throw IllegalStateException, and JSON parse failures become IllegalArgumentException.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class ExtensionDescriptor implements Message {

  private final String id;

  private final Short tag;

  private final String data;

  /**
   * Boxed Boolean, so a flag missing from the JSON shows up as null and validate() rejects it;
   * false is a valid value.
   */
  private final Boolean fail_if_unknown;




  public static ExtensionDescriptor fromJson(String json) {
    ExtensionDescriptor extensionDescriptor;
    try {
      // Parser failures are rethrown as IllegalArgumentException with the original exception as
      // cause.
      extensionDescriptor = GsonHelper.fromJson(json, ExtensionDescriptor.class);
    } catch (JsonSyntaxException e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    //noinspection ConstantConditions
    Preconditions.checkArgument(
      (extensionDescriptor != null),
      "gson.fromJson() return NULL"
    );

    extensionDescriptor.validate();

    return extensionDescriptor;
  }




  @Override
  public void validate() {
    // The Builder does not check for nulls, so newBuilder(null, true).build() fails here with "id
    // is NULL".
    Preconditions.checkState(
      (id != null),
      "id is NULL"
    );

    // The tag is optional and is range-checked only when present.
    if (tag != null) {
      Preconditions.checkState(
        TypeValidator.isUnsignedShort(tag.shortValue()),
        "tag is invalid value : ",
        tag
      );
    }

    // With JSON {"id":"x"}, id passes, the absent tag is skipped, and validation stops here with
    // "fail_if_unknown is NULL".
    Preconditions.checkState(
      (fail_if_unknown != null),
      "fail_if_unknown is NULL"
    );
  }




  /**
   * Copies the builder's values without checks; validate() runs afterwards in build().
   */
  private ExtensionDescriptor(Builder builder) {
    this.id = builder.id;
    this.tag = builder.tag;
    this.data = builder.data;
    this.fail_if_unknown = builder.fail_if_unknown;
  }




  /**
   * create a new builder
   *
   * @param id String, REQUIRED
   * @param fail_if_unknown Boolean, REQUIRED
   *
   * @return builder instance
   */
  public static Builder newBuilder(String id, Boolean fail_if_unknown) {
    return new Builder(
      id, fail_if_unknown
    );
  }




  /**
   * get the data
   *
   * @return value
   */
  public String getData() {
    return data;
  }




  /**
   * get the fail_if_unknown
   *
   * @return true or false
   */
  public Boolean getFail_If_Unknown() {
    // Returns the boxed flag; for validated instances it is never null.
    return fail_if_unknown;
  }




  /**
   * get the id
   *
   * @return value
   */
  public String getId() {
    return id;
  }




  /**
   * get the tag
   *
   * @return value
   */
  public Short getTag() {
    return tag;
  }




  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }




  @Override
  public String toString() {
    return "ExtensionDescriptor{" +
      "id=" + id +
      ", tag=" + tag +
      ", data=" + data +
      ", fail_if_unknown=" + fail_if_unknown +
      '}';
  }




  /**
   * id and fail_if_unknown are fixed when the builder is created; tag and data can be set or
   * cleared with null before build().
   */
  public static final class Builder
    implements Message.Builder {

    private final String id;

    private final Boolean fail_if_unknown;

    private Short tag;

    private String data;




    /**
     * Constructor with Common * REQUIRED
     *
     * @param id String, REQUIRED
     * @param fail_if_unknown Boolean, REQUIRED
     */
    public Builder(String id, Boolean fail_if_unknown) {
      // Stored as given, even when null; the null checks are deferred to build().
      this.id = id;
      this.fail_if_unknown = fail_if_unknown;
    }




    @Override
    public ExtensionDescriptor build() {
      ExtensionDescriptor extensionDescriptor = new ExtensionDescriptor(this);

      // Throws IllegalStateException when a required value is null or the tag is out of range.
      extensionDescriptor.validate();

      return extensionDescriptor;
    }




    /**
     * set the data
     *
     * @param data OPTIONAL
     *
     * @return builder
     */
    public Builder setData(String data) {
      this.data = data;
      return this;
    }




    /**
     * set the tag
     *
     * @param tag OPTIONAL
     *
     * @return builder
     */
    public Builder setTag(Short tag) {
      // Passing null clears the tag, which validate() then skips.
      this.tag = tag;
      return this;
    }

  }

}
