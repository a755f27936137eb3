package com.zennelor.nexsign.spec.uaf.protocol;

import a5.a_2;

import com.google.gson.k_2;
import com.google.gson.s_2;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import y4.l_2;

import z4.n_2;
import z4.y_2;

/**
 * AssertionInfo - { assertionScheme : DOMString, assertion : base64url(DOMString),
 * exts : [Extension]? }
 */
public class AuthenticatorSignAssertion implements Message, AuthenticatorAssertion {
  // Initialized in the constructor
  private final String assertionScheme;
  /**
   * A base64url string whose decoded form must be between 1 and 4096 bytes long.
   */
  private final String assertion;
  private final List<Extension> exts;

  /**
   * Returns a {@code AuthenticatorSignAssertion} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticatorSignAssertion fromJson(String json) {
    AuthenticatorSignAssertion authenticatorSignAssertion;
    try {
      // Gson bypasses the Builder, so validate() below is the only check on parsed data.
      authenticatorSignAssertion = GsonHelper.fromJson(json, AuthenticatorSignAssertion.class);
    } catch (s_2 e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (k_2 e) {
      throw new IllegalArgumentException(e);
    }

    l_2.e(authenticatorSignAssertion != null, "gson.fromJson() return NULL");
    authenticatorSignAssertion.validate();

    return authenticatorSignAssertion;
  }

  @Override
  public List<Extension> getExtensionList() {
    // Null means there are no extensions; otherwise a wrapped view of the list is returned.
    if (exts == null) {
      return null;
    }

    return n_2.z(exts);
  }

  @Override
  public void validate() {

    l_2.q(assertionScheme != null, "assertionScheme is NULL");
    l_2.q(AssertionSchemes.contains(assertionScheme),
        "assertionScheme is INVALID");

    l_2.q(assertion != null, "assertion is NULL");
    l_2.q(!assertion.isEmpty(), "assertion is EMPTY");
    try {
      // The byte length is checked after decoding, not the string length. For example, 5464
      // base64url characters decode to 4098 bytes, which is over the limit.
      byte[] rawAssertion = a_2.c().d(assertion);
      l_2.r(y_2.b(1, 4096).d(rawAssertion.length),
          "Length of decoded assertion is invalid(cur:%s, max:4096)", rawAssertion.length);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("assertion is NOT encoded as base64url");
    }

    // exts is optional, but when it is present it must be non-empty and free of nulls.
    if (exts != null) {
      l_2.q(!exts.isEmpty(), "exts is EMPTY");
      for (Extension elem : exts) {
        l_2.q(elem != null, "exts has NULL");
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
     * This constructor is public, unlike the other builders, so newBuilder is not the only entry
     * point; build() still validates either way.
     */
    public Builder(String assertionScheme, String assertion) {
      this.assertionScheme = assertionScheme;
      this.assertion = assertion;
    }

    @Override
    public AuthenticatorSignAssertion build() {
      AuthenticatorSignAssertion authenticatorSignAssertion = new AuthenticatorSignAssertion(this);
      authenticatorSignAssertion.validate();
      return authenticatorSignAssertion;
    }

    public Builder setExtensionList(List<Extension> exts) {
      // A null argument leaves the extensions absent, and a non-null list is copied.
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
