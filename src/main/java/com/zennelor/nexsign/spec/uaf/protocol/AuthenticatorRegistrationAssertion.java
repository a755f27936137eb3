/*
 * Models one registration assertion: a scheme name, base64url-encoded assertion bytes, and
 * optional lists of transaction-confirmation display descriptors and extensions. Objects come
 * either from fromJson (GsonHelper parse, null check, validate) or from newBuilder with the two
 * required values, optional setters and then build, which also validates. validate checks the
 * scheme against the AssertionSchemes registry and decodes the assertion to bound its size. Each
 * descriptor and extension is then checked by its own validate. The optional-list getters return
 * null when absent and immutable copies otherwise.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.io.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

/**
 * AssertionInfo - { assertionScheme : DOMString, assertion : base64url(DOMString),
 * tcDisplayPNGCharacteristics : [DisplayPNGCharacteristicsDescriptor]?, exts : [Extension]? }
 */
public class AuthenticatorRegistrationAssertion implements Message, AuthenticatorAssertion {
  // Initialized in the constructor
  private final String assertionScheme;
  /**
   * base64url text. validate requires it to decode to between 1 and 4096 bytes inclusive.
   */
  private final String assertion;
  /**
   * Optional: null means absent, while a present list must be non-empty with no null elements.
   */
  private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
  private final List<Extension> exts;

  /**
   * Returns a {@code AuthenticatorRegistrationAssertion} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticatorRegistrationAssertion fromJson(String json) {
    AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion;
    try {
      // The parsed object does not go through Builder.build, so validate is called explicitly
      // below.
      authenticatorRegistrationAssertion = GsonHelper.fromJson(json, AuthenticatorRegistrationAssertion.class);
    } catch (JsonSyntaxException e) {
      // All four parser failure types are rewrapped as IllegalArgumentException for callers.
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    // A null parse result is rejected before validate would be called on a null reference.
    Preconditions.checkArgument(authenticatorRegistrationAssertion != null, "gson.fromJson() return NULL");
    authenticatorRegistrationAssertion.validate();

    return authenticatorRegistrationAssertion;
  }

  @Override
  public List<Extension> getExtensionList() {
    // Returns null rather than an empty list, keeping the difference between absent and present
    // that validate relies on.
    if (exts == null) {
      return null;
    }

    return ImmutableList.copyOf(exts);
  }

  public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
    // The same null-or-copy rule as getExtensionList applies to the descriptor list.
    if (tcDisplayPNGCharacteristics == null) {
      return null;
    }

    return ImmutableList.copyOf(tcDisplayPNGCharacteristics);
  }

  @Override
  public void validate() {

    Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
    // Only scheme names registered in AssertionSchemes pass. Any other string fails here before
    // the assertion body is examined.
    Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme is INVALID");

    Preconditions.checkState(assertion != null, "assertion is NULL");
    Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");
    try {
      // Example: 8 base64url characters decode to 6 bytes, inside the closed range 1 to 4096, so
      // the check passes. Text decoding to 4097 bytes fails it. The range failure is an
      // IllegalStateException that the catch below does not intercept, so only decoding errors get
      // the base64url message.
      byte[] rawAssertion = BaseEncoding.base64Url().decode(assertion);
      Preconditions.checkState(Range.closed(1, 4096).contains(rawAssertion.length),
          "Length of decoded rawAssertion is invalid(cur:%s, max:4096)", rawAssertion.length);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("assertion is NOT encoded as base64url");
    }

    // The descriptor list may be absent. If present, it must be non-empty, null-free, and every
    // descriptor must validate.
    if (tcDisplayPNGCharacteristics != null) {
      Preconditions.checkState(!tcDisplayPNGCharacteristics.isEmpty(),
          "tcDisplayPNGCharacteristics is EMPTY");
      for (DisplayPngCharacteristicsDescriptor elem : tcDisplayPNGCharacteristics) {
        Preconditions.checkState(elem != null, "descriptor has NULL");
        elem.validate();
      }
    }

    // The same rules apply to extensions: null passes, but an empty list or a null element fails.
    if (exts != null) {
      Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");
      for (Extension elem : exts) {
        Preconditions.checkState(elem != null, "exts has NULL");
        elem.validate();
      }
    }
  }

  private AuthenticatorRegistrationAssertion(Builder builder) {
    this.assertionScheme = builder.assertionScheme;
    this.assertion = builder.assertion;
    this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
    this.exts = builder.exts;
  }

  /**
   * Only the scheme and the encoded assertion are required up front. The two optional lists are
   * added through setters before build.
   */
  public static Builder newBuilder(String assertionScheme, String assertion) {
    return new Builder(assertionScheme, assertion);
  }

  public static final class Builder implements Message.Builder {
    private final String assertionScheme;
    private final String assertion;

    private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
    private List<Extension> exts;

    private Builder(String assertionScheme, String assertion) {
      this.assertionScheme = assertionScheme;
      this.assertion = assertion;
    }

    @Override
    public AuthenticatorRegistrationAssertion build() {
      // Validation runs right after construction, so build either returns a checked object or
      // throws IllegalStateException.
      AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion =
          new AuthenticatorRegistrationAssertion(this);
      authenticatorRegistrationAssertion.validate();
      return authenticatorRegistrationAssertion;
    }

    /**
     * Copies the given list. Null is ignored, so an earlier non-null value stays rather than being
     * cleared.
     */
    public Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }

    /**
     * Behaves like setExtensionList: a copy is stored, and null leaves the previous value
     * unchanged.
     */
    public Builder setTcDisplayPNGCharacteristicList(List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics) {
      if (tcDisplayPNGCharacteristics != null) {
        this.tcDisplayPNGCharacteristics = new ArrayList<>(tcDisplayPNGCharacteristics);
      }
      return this;
    }
  }

  @Override
  public String getAssertion() {
    return assertion;
  }

  @Override
  public String getAssertionScheme() {
    return assertionScheme;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AuthenticatorRegistrationAssertion{" + ", assertionScheme='" + assertionScheme + '\''
        + ", assertion='" + assertion + '\'' + ", tcDisplayPNGCharacteristics="
        + tcDisplayPNGCharacteristics + ", exts=" + exts + '}';
  }
}
