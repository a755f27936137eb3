/*
 * Holds an optional set of authenticator filters that can be read from JSON or put together with
 * the Builder. Both paths end in validate(), so any instance they return has passed its checks. A
 * null field means the filter is not set. A list that is present must be non-empty, hold no nulls,
 * and have every element pass a format or registry check. Scalar codes only need to be members of
 * their registry. List getters hand out immutable copies, or null when the list is absent; scalar
 * getters return the boxed values as stored.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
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

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class MatchCriteria implements Message {

  /**
   * AAID filter. Each entry must pass TypeValidator.isValidAaid; null means no AAID filter.
   */
  private final List<String> aaid;

  /**
   * Each entry must be exactly four hex digits. For example, "1a2B" passes, while "1a2" and
   * "1a2B3" fail.
   */
  private final List<String> vendorID;

  /**
   * Key IDs as base64url strings. TypeValidator.isValidKeyId checks both the encoding and the
   * decoded length.
   */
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
   * Errors Gson raises while parsing are rethrown as IllegalArgumentException with the cause
   * attached. Validation failures from checkState come out as IllegalStateException instead, so
   * callers can tell malformed JSON apart from content that breaks the rules.
   */
  public static MatchCriteria fromJson(final String jsonIn) {
    final MatchCriteria matchCriteria;
    try {
      matchCriteria = GsonHelper.fromJson(jsonIn, MatchCriteria.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // A null parse result is rejected here, because validate() on the next line would dereference
    // it.
    Preconditions.checkArgument(matchCriteria != null, "gson.fromJson() return NULL");

    matchCriteria.validate();

    return matchCriteria;
  }

  /**
   * ImmutableList.copyOf rejects null elements, which validate() has already ruled out. Returning
   * null instead of an empty list keeps an absent filter distinct from a set one.
   */
  public List<String> getAaidList() {
    return (aaid == null) ? null : ImmutableList.copyOf(aaid);
  }

  public List<String> getAssertionSchemeList() {
    return (assertionSchemes == null) ? null : ImmutableList.copyOf(assertionSchemes);
  }

  public List<Short> getAttestationTypeList() {
    return (attestationTypes == null) ? null : ImmutableList.copyOf(attestationTypes);
  }

  public List<Short> getAuthenticationAlgorithmList() {
    return (authenticationAlgorithms == null) ? null : ImmutableList.copyOf(authenticationAlgorithms);
  }

  public List<Extension> getExtensionList() {
    return (exts == null) ? null : ImmutableList.copyOf(exts);
  }

  public List<String> getKeyIdList() {
    return (keyIDs == null) ? null : ImmutableList.copyOf(keyIDs);
  }

  public List<String> getVendorIdList() {
    return (vendorID == null) ? null : ImmutableList.copyOf(vendorID);
  }

  /**
   * Scalar codes are printed through their registry's stringValueOf, so they show as names; lists
   * are printed as raw values.
   */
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

  /**
   * Checks each field in turn and throws IllegalStateException at the first rule broken. If every
   * field is null, the criteria passes with no filters at all.
   */
  @Override
  public void validate() {
    if (aaid != null) {
      // An absent filter must be null; an empty list such as [] is rejected.
      Preconditions.checkState(!aaid.isEmpty(), "aaid is EMPTY");

      for (final String aaidStr : aaid) {
        Preconditions.checkState(aaidStr != null, "aaid has NULL");
        Preconditions.checkState(TypeValidator.isValidAaid(aaidStr), "AAID list has INVALID aaid format");
      }
    }

    if (vendorID != null) {
      Preconditions.checkState(!vendorID.isEmpty(), "vendorID is EMPTY");

      for (final String elem : vendorID) {
        Preconditions.checkState(elem != null, "vendorID has NULL");
        // String.matches must cover the whole string, so the entry must be four characters long
        // and not just contain four hex digits.
        Preconditions.checkState(elem.matches("\\p{XDigit}{4}"),
            "VendorID list has INVALID VendorID format");
      }
    }

    if (keyIDs != null) {
      Preconditions.checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");

      for (final String keyId : keyIDs) {
        Preconditions.checkState(keyId != null, "keyIDs has NULL");
        // isValidKeyId can throw IllegalArgumentException for input that is not base64url. That
        // case is reported as IllegalStateException so it fails the same way as the other checks
        // in this method.
        try {
          Preconditions.checkState(TypeValidator.isValidKeyId(keyId),
              "Length of decoded keyIDs has invalid KeyID(min:32, max:2048)");
        } catch (IllegalArgumentException e) {
          throw new IllegalStateException("keyIDs has NOT encoded as base64url");
        }
      }
    }

    // Each scalar code only has to be a member of its registry; no rule links one code to another.
    if (userVerification != null) {
      Preconditions.checkState(UserVerification.contains(userVerification),
          "userVerification is invalid value(cur:%s)", userVerification);
    }

    if (keyProtection != null) {
      Preconditions.checkState(KeyProtection.contains(keyProtection),
          "keyProtection is invalid value(cur:%s)", keyProtection);
    }

    if (matcherProtection != null) {
      Preconditions.checkState(MatcherProtection.contains(matcherProtection),
          "matcherProtection is invalid value(cur:%s)", matcherProtection);
    }

    if (attachmentHint != null) {
      Preconditions.checkState(AttachmentHint.contains(attachmentHint),
          "attachmentHint is invalid value(cur:%s)", attachmentHint);
    }

    if (tcDisplay != null) {
      Preconditions.checkState(TcDisplay.contains(tcDisplay), "tcDisplay is invalid value(cur:%s)",
          tcDisplay);
    }

    if (authenticationAlgorithms != null) {
      Preconditions.checkState(!authenticationAlgorithms.isEmpty(),
          "authenticationAlgorithms is EMPTY");

      for (final Short auth : authenticationAlgorithms) {
        Preconditions.checkState(auth != null, "authenticationAlgorithms has NULL");
        Preconditions.checkState(AuthenticationAlgorithm.contains(auth),
            "authenticationAlgorithms has INVALID value");
      }
    }

    if (assertionSchemes != null) {
      Preconditions.checkState(!assertionSchemes.isEmpty(), "assertionSchemes is EMPTY");

      for (final String assertionScheme : assertionSchemes) {
        Preconditions.checkState(assertionScheme != null, "assertionSchemes has NULL");
        Preconditions.checkState(AssertionSchemes.contains(assertionScheme),
            "assertionSchemes has INVALID value");
      }
    }

    if (attestationTypes != null) {
      Preconditions.checkState(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");

      for (final Short tag : attestationTypes) {
        Preconditions.checkState(tag != null, "attestationTypes has NULL");
        // Attestation types are checked against TagType rather than a common registry.
        Preconditions.checkState(TagType.containAttestationType(tag),
            "attestationTypes has INVALID value");
      }
    }

    if (authenticatorVersion != null) {
      Preconditions.checkState(TypeValidator.isUnsignedShort(authenticatorVersion.shortValue()),
          "authenticatorVersion is invalid value(cur:%s)", authenticatorVersion);
    }

    if (exts != null) {
      Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");

      // Each extension checks itself once it is known to be non-null.
      for (final Extension element : exts) {
        Preconditions.checkState(element != null, "exts has NULL");
        element.validate();
      }
    }
  }

  /**
   * Takes the builder's lists by reference. The builder's list setters replace a list rather than
   * changing it, so calling a setter again after build() does not alter a criteria that was
   * already built.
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

  /**
   * Every builder field starts as null, so newBuilder().build() returns a criteria with no
   * filters.
   */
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

  /**
   * Mutable collector whose build() validates, so an invalid MatchCriteria is never returned from
   * it.
   */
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
      MatchCriteria matchCriteria = new MatchCriteria(this);

      matchCriteria.validate();

      return matchCriteria;
    }

    /**
     * A null argument leaves any earlier list in place rather than clearing it. For example,
     * setAaidList(x).setAaidList(null) keeps x. A non-null list is copied, so later changes by the
     * caller do not reach the builder.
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

    /**
     * Unlike the list setters, the scalar setters store null as given, which clears an earlier
     * value.
     */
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
