/*
 * Models one sign assertion made of a scheme name, base64url-encoded assertion bytes and optional
 * extensions. It follows the same pattern as the registration assertion but without display
 * descriptors. fromJson parses via GsonHelper and calls validate, and Builder.build constructs and
 * then calls validate. validate checks the scheme against AssertionSchemes, requires the decoded
 * assertion to be 1 to 4096 bytes, and hands each extension to its own validate.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.io.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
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
 * exts : [Extension]? }
 */
public class AuthenticatorSignAssertion implements Message, AuthenticatorAssertion {
  // Initialized in the constructor
  private final String assertionScheme;
  /**
   * base64url text whose decoded length must fall in the closed range 1 to 4096.
   */
  private final String assertion;
  /**
   * Optional: null means no extensions, while a present list must be non-empty.
   */
  private final List<Extension> exts;

  /**
   * Returns a {@code AuthenticatorSignAssertion} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticatorSignAssertion fromJson(String json) {
    AuthenticatorSignAssertion authenticatorSignAssertion;
    try {
      // Parsing bypasses Builder.build, so the explicit validate call below is the only check on
      // parsed input.
      authenticatorSignAssertion = GsonHelper.fromJson(json, AuthenticatorSignAssertion.class);
    } catch (JsonSyntaxException e) {
      // Each parser failure type is rewrapped as IllegalArgumentException, as documented above.
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(authenticatorSignAssertion != null, "gson.fromJson() return NULL");
    authenticatorSignAssertion.validate();

    return authenticatorSignAssertion;
  }

  @Override
  public List<Extension> getExtensionList() {
    // Absent extensions return null, while present ones return an immutable copy the caller cannot
    // use to change this object.
    if (exts == null) {
      return null;
    }

    return ImmutableList.copyOf(exts);
  }

  @Override
  public void validate() {

    Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
    // Unregistered scheme names are rejected before the assertion body is decoded.
    Preconditions.checkState(AssertionSchemes.contains(assertionScheme),
        "assertionScheme is INVALID");

    Preconditions.checkState(assertion != null, "assertion is NULL");
    Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");
    try {
      // Example: 4 base64url characters decode to 3 bytes, which passes. An empty decode is
      // impossible here because empty text was already rejected above. Decoding errors map to the
      // base64url message. A size failure keeps its own IllegalStateException, since the catch
      // handles only IllegalArgumentException.
      byte[] rawAssertion = BaseEncoding.base64Url().decode(assertion);
      Preconditions.checkState(Range.closed(1, 4096).contains(rawAssertion.length),
          "Length of decoded assertion is invalid(cur:%s, max:4096)", rawAssertion.length);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("assertion is NOT encoded as base64url");
    }

    // null passes, but an empty list or a null element fails, and each extension validates itself.
    if (exts != null) {
      Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");
      for (Extension elem : exts) {
        Preconditions.checkState(elem != null, "exts has NULL");
        elem.validate();
      }
    }
  }

  private AuthenticatorSignAssertion(Builder builder) {
    this.assertionScheme = builder.assertionScheme;
    this.assertion = builder.assertion;
    this.exts = builder.exts;
  }

  public static Builder newBuilder(String assertionScheme, String assertion) {
    return new Builder(assertionScheme, assertion);
  }

  public static final class Builder implements Message.Builder {
    private final String assertionScheme;
    private final String assertion;

    private List<Extension> exts;

    /**
     * Unlike the other builders shown, this constructor is public, so callers can create a Builder
     * directly as well as through newBuilder.
     */
    public Builder(String assertionScheme, String assertion) {
      this.assertionScheme = assertionScheme;
      this.assertion = assertion;
    }

    @Override
    public AuthenticatorSignAssertion build() {
      // Constructing and validating together means build never returns an assertion that would
      // fail validate.
      AuthenticatorSignAssertion authenticatorSignAssertion = new AuthenticatorSignAssertion(this);
      authenticatorSignAssertion.validate();
      return authenticatorSignAssertion;
    }

    /**
     * Stores a copy of the list. Null is ignored, so a previously set list is kept.
     */
    public Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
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
    return "AuthenticatorSignAssertion{" + ", assertionScheme='" + assertionScheme + '\''
        + ", assertion='" + assertion + '\'' + ", exts=" + exts + '}';
  }
}
