package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.k_2;
import com.google.gson.s_2;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import y4.l_2;

import z4.n_2;

/**
 * Filter describing which authenticators match; every field is optional and a null field is
 * omitted from the check in validate().
 */
public class MatchCriteria implements Message {

  private final List<String> aaid;

  private final List<String> vendorID;

  private final List<String> keyIDs;

  private final Integer userVerification;

  private final Short keyProtection;

  private final Short matcherProtection;

  private final Integer attachmentHint;

  private final Short tcDisplay;

  private final List<Short> authenticationAlgorithms;

  private final List<String> assertionSchemes;

  private final List<Short> attestationTypes;

  private final Short authenticatorVersion;

  private final List<Extension> exts;

  /**
   * Parses JSON and validates it, so a returned instance has passed validate(); parse failures of
   * any of the caught kinds surface as IllegalArgumentException.
   */
  public static MatchCriteria fromJson(final String jsonIn) {
    final MatchCriteria matchCriteria;
    try {
      matchCriteria = GsonHelper.fromJson(jsonIn, MatchCriteria.class);
    } catch (s_2 | NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (k_2 e) {
      throw new IllegalArgumentException(e);
    }
    // A null result, as when the input parses to nothing, is rejected here rather than surfacing
    // later as a NullPointerException.
    l_2.e(matchCriteria != null, "gson.fromJson() return NULL");

    matchCriteria.validate();

    return matchCriteria;
  }

  /**
   * Returns null when the field was absent, so callers must tell "not given" apart from a list.
   */
  public List<String> getAaidList() {
    return (aaid == null) ? null : n_2.z(aaid);
  }

  public List<String> getAssertionSchemeList() {
    return (assertionSchemes == null) ? null : n_2.z(assertionSchemes);
  }

  public List<Short> getAttestationTypeList() {
    return (attestationTypes == null) ? null : n_2.z(attestationTypes);
  }

  public List<Short> getAuthenticationAlgorithmList() {
    return (authenticationAlgorithms == null) ? null : n_2.z(authenticationAlgorithms);
  }

  public List<Extension> getExtensionList() {
    return (exts == null) ? null : n_2.z(exts);
  }

  public List<String> getKeyIdList() {
    return (keyIDs == null) ? null : n_2.z(keyIDs);
  }

  public List<String> getVendorIdList() {
    return (vendorID == null) ? null : n_2.z(vendorID);
  }

  @Override
  public String toString() {
    return "MatchCriteria{" +
        "aaid=" + aaid +
        ", vendorID=" + vendorID +
        ", keyIDs=" + keyIDs +
        ", userVerification=" + UserVerification.stringValueOf(userVerification) +
        ", keyProtection=" + KeyProtection.stringValueOf(keyProtection) +
        ", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection) +
        ", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint) +
        ", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay) +
        ", authenticationAlgorithms=" + authenticationAlgorithms +
        ", assertionSchemes=" + assertionSchemes +
        ", attestationTypes=" + attestationTypes +
        ", authenticatorVersion=" + authenticatorVersion +
        ", exts=" + exts +
        '}';
  }

  @Override
  public void validate() {
    // Each list field follows the same rule: absent is allowed, but if present it must be
    // non-empty and hold no null elements.
    if (aaid != null) {
      l_2.q(!aaid.isEmpty(), "aaid is EMPTY");

      for (final String aaidStr : aaid) {
        l_2.q(aaidStr != null, "aaid has NULL");
        l_2.q(TypeValidator.isValidAaid(aaidStr), "AAID list has INVALID aaid format");
      }
    }

    if (vendorID != null) {
      l_2.q(!vendorID.isEmpty(), "vendorID is EMPTY");

      for (final String elem : vendorID) {
        l_2.q(elem != null, "vendorID has NULL");
        // Vendor IDs must be exactly four hex digits of either case, e.g. "1a2B" passes and
        // "01a2B" fails.
        l_2.q(elem.matches("\\p{XDigit}{4}"),
            "VendorID list has INVALID VendorID format");
      }
    }

    if (keyIDs != null) {
      l_2.q(!keyIDs.isEmpty(), "keyIDs is EMPTY");

      for (final String keyId : keyIDs) {
        l_2.q(keyId != null, "keyIDs has NULL");
        // The validator is expected to throw IllegalArgumentException on text that does not decode
        // as base64url; that is reported as a format error distinct from a bad decoded length.
        try {
          l_2.q(TypeValidator.isValidKeyId(keyId),
              "Length of decoded keyIDs has invalid KeyID(min:32, max:2048)");
        } catch (IllegalArgumentException e) {
          // The original exception is not kept as the cause, so only this message reaches the
          // caller.
          throw new IllegalStateException("keyIDs has NOT encoded as base64url");
        }
      }
    }

    // Scalar fields are only checked against their registry's known values; a null scalar means no
    // constraint.
    if (userVerification != null) {
      l_2.s(UserVerification.contains(userVerification),
          "userVerification is invalid value(cur:%s)", userVerification);
    }

    if (keyProtection != null) {
      l_2.s(KeyProtection.contains(keyProtection),
          "keyProtection is invalid value(cur:%s)", keyProtection);
    }

    if (matcherProtection != null) {
      l_2.s(MatcherProtection.contains(matcherProtection),
          "matcherProtection is invalid value(cur:%s)", matcherProtection);
    }

    if (attachmentHint != null) {
      l_2.s(AttachmentHint.contains(attachmentHint),
          "attachmentHint is invalid value(cur:%s)", attachmentHint);
    }

    if (tcDisplay != null) {
      l_2.s(TcDisplay.contains(tcDisplay), "tcDisplay is invalid value(cur:%s)",
          tcDisplay);
    }

    if (authenticationAlgorithms != null) {
      l_2.q(!authenticationAlgorithms.isEmpty(),
          "authenticationAlgorithms is EMPTY");

      for (final Short auth : authenticationAlgorithms) {
        l_2.q(auth != null, "authenticationAlgorithms has NULL");
        l_2.q(AuthenticationAlgorithm.contains(auth),
            "authenticationAlgorithms has INVALID value");
      }
    }

    if (assertionSchemes != null) {
      l_2.q(!assertionSchemes.isEmpty(), "assertionSchemes is EMPTY");

      for (final String assertionScheme : assertionSchemes) {
        l_2.q(assertionScheme != null, "assertionSchemes has NULL");
        l_2.q(AssertionSchemes.contains(assertionScheme),
            "assertionSchemes has INVALID value");
      }
    }

    if (attestationTypes != null) {
      l_2.q(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");

      for (final Short tag : attestationTypes) {
        l_2.q(tag != null, "attestationTypes has NULL");
        l_2.q(TagType.containAttestationType(tag),
            "attestationTypes has INVALID value");
      }
    }

    if (authenticatorVersion != null) {
      // The value is checked through shortValue(), so any Short stored here is passed to the
      // unsigned-range test as a 16-bit value.
      l_2.s(TypeValidator.isUnsignedShort(authenticatorVersion.shortValue()),
          "authenticatorVersion is invalid value(cur:%s)", authenticatorVersion);
    }

    if (exts != null) {
      l_2.q(!exts.isEmpty(), "exts is EMPTY");

      for (final Extension element : exts) {
        l_2.q(element != null, "exts has NULL");
        element.validate();
      }
    }
  }

  /**
   * Lists are taken from the builder without a further copy; the builder setters already made
   * defensive copies.
   */
  private MatchCriteria(Builder builder) {
    this.aaid = builder.aaid;
    this.vendorID = builder.vendorID;
    this.keyIDs = builder.keyIDs;
    this.userVerification = builder.userVerification;
    this.keyProtection = builder.keyProtection;
    this.matcherProtection = builder.matcherProtection;
    this.attachmentHint = builder.attachmentHint;
    this.tcDisplay = builder.tcDisplay;
    this.authenticationAlgorithms = builder.authenticationAlgorithms;
    this.assertionSchemes = builder.assertionSchemes;
    this.attestationTypes = builder.attestationTypes;
    this.authenticatorVersion = builder.authenticatorVersion;
    this.exts = builder.exts;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public Integer getAttachmentHint() {
    return attachmentHint;
  }

  public Short getAuthenticatorVersion() {
    return authenticatorVersion;
  }

  public Short getKeyProtection() {
    return keyProtection;
  }

  public Short getMatcherProtection() {
    return matcherProtection;
  }

  public Short getTcDisplay() {
    return tcDisplay;
  }

  public Integer getUserVerification() {
    return userVerification;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  public static final class Builder implements Message.Builder {

    private List<String> aaid;

    private List<String> vendorID;

    private List<String> keyIDs;

    private Integer userVerification;

    private Short keyProtection;

    private Short matcherProtection;

    private Integer attachmentHint;

    private Short tcDisplay;

    private List<Short> authenticationAlgorithms;

    private List<String> assertionSchemes;

    private List<Short> attestationTypes;

    private Short authenticatorVersion;

    private List<Extension> exts;

    @Override
    public MatchCriteria build() {
      // Validation runs on every build, so an invalid combination throws here instead of producing
      // an object.
      MatchCriteria matchCriteria = new MatchCriteria(this);

      matchCriteria.validate();

      return matchCriteria;
    }

    /**
     * A null argument leaves any earlier value in place rather than clearing it.
     */
    public Builder setAaidList(List<String> aaid) {
      if (aaid != null) {
        this.aaid = new ArrayList<>(aaid);
      }
      return this;
    }

    public Builder setVendorIdList(List<String> vendorID) {
      if (vendorID != null) {
        this.vendorID = new ArrayList<>(vendorID);
      }
      return this;
    }

    public Builder setKeyIDList(List<String> keyIDs) {
      if (keyIDs != null) {
        this.keyIDs = new ArrayList<>(keyIDs);
      }
      return this;
    }

    public Builder setUserVerification(Integer userVerification) {
      this.userVerification = userVerification;
      return this;
    }

    public Builder setKeyProtection(Short keyProtection) {
      this.keyProtection = keyProtection;
      return this;
    }

    public Builder setMatcherProtection(Short matcherProtection) {
      this.matcherProtection = matcherProtection;
      return this;
    }

    public Builder setAttachmentHint(Integer attachmentHint) {
      this.attachmentHint = attachmentHint;
      return this;
    }

    public Builder setTcDisplay(Short tcDisplay) {
      this.tcDisplay = tcDisplay;
      return this;
    }

    public Builder setAuthenticationAlgorithmList(List<Short> authenticationAlgorithms) {
      if (authenticationAlgorithms != null) {
        this.authenticationAlgorithms = new ArrayList<>(authenticationAlgorithms);
      }
      return this;
    }

    public Builder setAssertionSchemeList(List<String> assertionSchemes) {
      if (assertionSchemes != null) {
        this.assertionSchemes = new ArrayList<>(assertionSchemes);
      }
      return this;
    }

    public Builder setAttestationTypeList(List<Short> attestationTypes) {
      if (attestationTypes != null) {
        this.attestationTypes = new ArrayList<>(attestationTypes);
      }
      return this;
    }

    public Builder setAuthenticatorVersion(Short authenticatorVersion) {
      this.authenticatorVersion = authenticatorVersion;
      return this;
    }

    public Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }
  }
}
