/*
 * Holds one authenticator's capabilities and flags as reported through an ASM, checks their
 * consistency, and converts them to and from JSON. Instances come from one of two paths. The JSON
 * path runs through fromJson and validate. The code path runs through newBuilder, the optional
 * Builder setters and build, which calls validate unless build(false) is used. validate is the
 * shared gate on both paths: it throws IllegalArgumentException at the first missing, out-of-range
 * or unsupported value. The list getters hand out immutable copies, so callers cannot alter an
 * instance after it has been checked.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * Authenticator information.
 */
public class AuthenticatorInfo implements Message {

  /**
   * Fields are boxed so that an instance decoded from JSON can hold null for an absent member,
   * which validate then rejects. Builder-made instances get the required ones from primitives.
   */
  private final Short authenticatorIndex;
  private final List<Version> asmVersions;
  private final Boolean isUserEnrolled;
  private final Boolean hasSettings;
  private final String aaid;
  private final String assertionScheme;
  private final Short authenticationAlgorithm;
  private final List<Short> attestationTypes;
  private final Integer userVerification;
  private final Short keyProtection;
  private final Short matcherProtection;
  private final Integer attachmentHint;
  private final Boolean isSecondFactorOnly;
  private final Boolean isRoamingAuthenticator;
  private final List<String> supportedExtensionIDs;
  private final Short tcDisplay;
  private final String tcDisplayContentType;
  private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
  private final String title;
  private final String description;
  private final String icon;

  /**
   * When tcDisplay is nonzero and the content type equals this string, validate also demands a
   * non-empty PNG characteristics list.
   */
  private static final String IMAGE_PNG_CONTENT_TYPE = "image/png";

  /**
   * Any Gson parse, cast or null-pointer failure is rethrown as IllegalArgumentException, so
   * callers handle a single exception type for malformed input.
   */
  public static AuthenticatorInfo fromJson(String json) {
    AuthenticatorInfo result;
    boolean isPresent;
    try {
      result = GsonHelper.fromJson(json, AuthenticatorInfo.class);
      isPresent = result != null;
    } catch (JsonSyntaxException jse) {
      throw new IllegalArgumentException(jse);
    } catch (NullPointerException npe) {
      throw new IllegalArgumentException(npe);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    } catch (JsonParseException jpe) {
      throw new IllegalArgumentException(jpe);
    }
    // A null decode result fails here with IllegalStateException rather than
    // IllegalArgumentException.
    Preconditions.checkState(isPresent, "gson.fromJson() return NULL");
    // Decoded values never pass through the Builder, so this call is the only check on them.
    result.validate();
    return result;
  }

  /**
   * Shortens long strings for log output. For a 40-character input and maxLength 30, it returns
   * the first 30 characters plus " ...", which is 34 characters. Input of exactly maxLength
   * characters, empty input and null are returned unchanged.
   */
  private static String toSummaryMessage(String input, int maxLength) {
    if (input == null || input.isEmpty()) {
      return input;
    }

    if (maxLength < input.length()) {
      return input.substring(0, maxLength) + " ...";
    }

    return input;
  }

  /**
   * Gets the list of ASM API versions supported.
   *
   * @return the list of ASM API version
   */
  public List<Version> getAsmVersionList() {
    // A null list maps to an empty list, which only happens on an unvalidated instance, since
    // validate requires this list to be non-empty.
    if (asmVersions == null) {
      return Collections.emptyList();
    }

    // ImmutableList.copyOf rejects null elements with NullPointerException. validate has already
    // ruled those out on checked instances.
    return ImmutableList.copyOf(asmVersions);
  }

  /**
   * Gets the Attestation Types supported by this authenticator.
   *
   * @return the list of attestation type
   */
  public List<Short> getAttestationTypeList() {
    if (attestationTypes == null) {
      return Collections.emptyList();
    }

    return ImmutableList.copyOf(attestationTypes);
  }

  /**
   * Gets the List of supported Extension IDs.
   *
   * @return the list of supported extension
   */
  public List<String> getSupportedExtensionIdList() {
    if (supportedExtensionIDs == null) {
      return Collections.emptyList();
    }

    return ImmutableList.copyOf(supportedExtensionIDs);
  }

  /**
   * Gets the list of PNG color characteristics for displaying content and operator PNGs.
   *
   * @return the list of png data
   */
  public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPngCharacteristicList() {
    if (tcDisplayPNGCharacteristics == null) {
      return Collections.emptyList();
    }

    return ImmutableList.copyOf(tcDisplayPNGCharacteristics);
  }

  /**
   * Coded fields are shown through each registry's stringValueOf rather than as raw numbers. The
   * icon is cut to 30 characters, because it can be long.
   */
  @Override
  public String toString() {
    return "AuthenticatorInfo{"
        + "authenticatorIndex="
        + authenticatorIndex
        + ", asmVersions="
        + asmVersions
        + ", aaid='"
        + aaid
        + '\''
        + ", userVerification="
        + UserVerification.stringValueOf(userVerification)
        + ", keyProtection="
        + KeyProtection.stringValueOf(keyProtection)
        + ", matcherProtection="
        + MatcherProtection.stringValueOf(matcherProtection)
        + ", attachmentHint="
        + AttachmentHint.stringValueOf(attachmentHint)
        + ", tcDisplay="
        + TcDisplay.stringValueOf(tcDisplay)
        + ", tcDisplayContentType='"
        + tcDisplayContentType
        + '\''
        + ", tcDisplayPNGCharacteristics="
        + tcDisplayPNGCharacteristics
        + ", authenticationAlgorithm="
        + AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm)
        + ", attestationTypes="
        + attestationTypes
        + ", assertionScheme='"
        + assertionScheme
        + '\''
        + ", isSecondFactorOnly="
        + isSecondFactorOnly
        + ", isRoamingAuthenticator="
        + isRoamingAuthenticator
        + ", isUserEnrolled="
        + isUserEnrolled
        + ", supportedExtensionIDs="
        + supportedExtensionIDs
        + ", title='"
        + title
        + '\''
        + ", description='"
        + description
        + '\''
        + ", icon='"
        + toSummaryMessage(icon, 30)
        + '\''
        + ", hasSettings="
        + hasSettings
        + '}';
  }

  /**
   * Checks run in field order and stop at the first failure. Numeric codes must pass both a range
   * check and membership in their registry.
   */
  @Override
  public void validate() {
    Preconditions.checkArgument(authenticatorIndex != null, "authenticatorIndex is NULL");
    // authenticatorIndex reaches here either from JSON or as a Builder int truncated to short.
    boolean result = TypeValidator.isUnsignedShort(authenticatorIndex);
    Preconditions.checkArgument(result, "authenticatorIndex is invalid value(cur:%d)", authenticatorIndex);

    // asmVersions must be non-empty. Each element must be non-null and is checked by its own
    // validate.
    Preconditions.checkArgument(asmVersions != null, "asmVersions is NULL");
    Preconditions.checkArgument(!asmVersions.isEmpty(), "asmVersions is EMPTY");
    for (Version element : asmVersions) {
      Preconditions.checkArgument(element != null, "asmVersions has NULL");
      element.validate();
    }

    Preconditions.checkArgument(isUserEnrolled != null, "isUserEnrolled is NULL");
    Preconditions.checkArgument(hasSettings != null, "hasSettings is NULL");

    // aaid must be non-empty and match TypeValidator.isValidAaid.
    Preconditions.checkArgument(aaid != null, "aaid is NULL");
    Preconditions.checkArgument(!aaid.isEmpty(), "aaid is EMPTY");
    result = TypeValidator.isValidAaid(aaid);
    Preconditions.checkArgument(result, "aaid is INVALID format");

    Preconditions.checkArgument(assertionScheme != null, "assertionScheme is NULL");
    result = AssertionSchemes.contains(assertionScheme);
    Preconditions.checkArgument(result, "assertionScheme isn'tools supported");

    Preconditions.checkArgument(authenticationAlgorithm != null, "authenticationAlgorithm is NULL");
    result = TypeValidator.isUnsignedShort(authenticationAlgorithm);
    Preconditions.checkArgument(
        result,
        "authenticationAlgorithm is " + "invalid value(cur:%d)", authenticationAlgorithm);
    result = AuthenticationAlgorithm.contains(authenticationAlgorithm);
    Preconditions.checkArgument(result, "authenticationAlg isn'tools supported");

    // attestationTypes must be non-empty, and each entry must be non-null, in range and known to
    // TagType.
    Preconditions.checkArgument(attestationTypes != null, "attestationTypes is NULL");
    Preconditions.checkArgument(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");
    for (Short element : attestationTypes) {
      Preconditions.checkArgument(element != null, "attestationTypes have NULL");
      result = TypeValidator.isUnsignedShort(element);
      Preconditions.checkArgument(result, "attestationTypes have invalid value(cur:%d)", element);
      result = TagType.containAttestationType(element);
      Preconditions.checkArgument(result, "attestationTypes have unsupported type");
    }

    Preconditions.checkArgument(userVerification != null, "userVerification is NULL");
    // userVerification and attachmentHint are int fields, so they use isUnsignedLong instead of
    // the short range check.
    result = TypeValidator.isUnsignedLong(userVerification);
    Preconditions.checkArgument(result, "userVerification is invalid value(cur:%d)", userVerification);
    result = UserVerification.contains(userVerification);
    Preconditions.checkArgument(result, "userVerification isn'tools supported");

    Preconditions.checkArgument(keyProtection != null, "keyProtection is NULL");
    result = TypeValidator.isUnsignedShort(keyProtection);
    Preconditions.checkArgument(result, "keyProtection is invalid value(cur:%d)", keyProtection);
    result = KeyProtection.contains(keyProtection);
    Preconditions.checkArgument(result, "keyProtection isn'tools supported");

    Preconditions.checkArgument(matcherProtection != null, "matcherProtection is NULL");
    result = TypeValidator.isUnsignedShort(matcherProtection);
    Preconditions.checkArgument(result, "matcherProtection is invalid value(cur:%d)", matcherProtection);
    result = MatcherProtection.contains(matcherProtection);
    Preconditions.checkArgument(result, "matcherProtection isn'tools supported");

    Preconditions.checkArgument(attachmentHint != null, "attachmentHint is NULL");
    result = TypeValidator.isUnsignedLong(attachmentHint);
    Preconditions.checkArgument(result, "attachmentHint is invalid value(cur:%d)", attachmentHint);
    result = AttachmentHint.contains(attachmentHint);
    Preconditions.checkArgument(result, "attachmentHint isn'tools supported");

    Preconditions.checkArgument(isSecondFactorOnly != null, "isSecondFactorOnly is NULL");

    Preconditions.checkArgument(isRoamingAuthenticator != null, "isRoamingAuthenticator is NULL");

    // Unlike asmVersions and attestationTypes, an empty extension list passes. Only null entries
    // and empty strings fail.
    Preconditions.checkArgument(supportedExtensionIDs != null, "supportedExtensionIDs is NULL");
    for (String id : supportedExtensionIDs) {
      Preconditions.checkArgument(id != null, "supportedExtensionIDs has NULL");
      Preconditions.checkArgument(!id.isEmpty(), "id is EMPTY");
    }

    Preconditions.checkArgument(tcDisplay != null, "tcDisplay is NULL");
    result = TypeValidator.isUnsignedShort(tcDisplay);
    Preconditions.checkArgument(result, "tcDisplay is invalid value(cur:%d)", tcDisplay);
    // Zero is accepted without a registry lookup. Any other value must be a known TcDisplay code.
    result = tcDisplay == 0 || TcDisplay.contains(tcDisplay);
    Preconditions.checkArgument(result, "tcDisplay is invalid value(cur:%d)", tcDisplay);

    // A nonzero tcDisplay requires a content type. With tcDisplay 0 the content type may be null.
    if (tcDisplay != 0) {
      Preconditions.checkArgument(tcDisplayContentType != null, "tcDisplayContentType is NULL");
    }

    // A content type that is present must be non-empty, even when tcDisplay is 0.
    if (tcDisplayContentType != null) {
      Preconditions.checkArgument(!tcDisplayContentType.isEmpty(), "tcDisplayContentType is EMPTY");
    }

    // Example: tcDisplay nonzero with content type "image/png" and an empty characteristics list
    // fails at the EMPTY check. Any other content type skips these checks entirely.
    if (tcDisplay != 0 && AuthenticatorInfo.IMAGE_PNG_CONTENT_TYPE.equals(tcDisplayContentType)) {
      Preconditions.checkArgument(tcDisplayPNGCharacteristics != null, "tcDisplayPNGCharacteristics is NULL");
      Preconditions.checkArgument(!tcDisplayPNGCharacteristics.isEmpty(), "tcDisplayPNGCharacteristics is EMPTY");
      for (DisplayPngCharacteristicsDescriptor element : tcDisplayPNGCharacteristics) {
        Preconditions.checkArgument(element != null, "tcDisplayPNGCharacteristics has NULL");
        element.validate();
      }
    }

    // title, description and icon are optional. Null passes, but an empty string does not.
    if (title != null) {
      Preconditions.checkArgument(!title.isEmpty(), "title is EMPTY");
    }

    if (description != null) {
      Preconditions.checkArgument(!description.isEmpty(), "description is EMPTY");
    }

    if (icon != null) {
      Preconditions.checkArgument(!icon.isEmpty(), "icon is EMPTY");
    }
  }

  /**
   * Copies references only. Defensive list copies were already made in the Builder.
   */
  private AuthenticatorInfo(AuthenticatorInfo.Builder builder) {
    authenticatorIndex = builder.authenticatorIndex;
    asmVersions = builder.asmVersions;
    isUserEnrolled = builder.isUserEnrolled;
    hasSettings = builder.hasSettings;
    aaid = builder.aaid;
    assertionScheme = builder.assertionScheme;
    authenticationAlgorithm = builder.authenticationAlgorithm;
    attestationTypes = builder.attestationTypes;
    userVerification = builder.userVerification;
    keyProtection = builder.keyProtection;
    matcherProtection = builder.matcherProtection;
    attachmentHint = builder.attachmentHint;
    isSecondFactorOnly = builder.isSecondFactorOnly;
    isRoamingAuthenticator = builder.isRoamingAuthenticator;
    supportedExtensionIDs = builder.supportedExtensionIDs;
    tcDisplay = builder.tcDisplay;
    tcDisplayContentType = builder.tcDisplayContentType;
    tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
    title = builder.title;
    description = builder.description;
    icon = builder.icon;
  }

  /**
   * Takes every required value up front. The optional values are added through the Builder
   * setters.
   */
  public static AuthenticatorInfo.Builder newBuilder(
      int authenticatorIndex,
      List<Version> asmVersions,
      boolean isUserEnrolled,
      boolean hasSettings,
      String aaid,
      String assertionScheme,
      short authenticationAlg,
      List<Short> attestationTypes,
      int userVerification,
      short keyProtection,
      short matcherProtection,
      int attachmentHint,
      boolean isSecondFactorOnly,
      boolean isRoamingAuthenticator,
      List<String> supportedExtensionIDs,
      short tcDisplay) {
    return new AuthenticatorInfo.Builder(
        authenticatorIndex,
        asmVersions,
        isUserEnrolled,
        hasSettings,
        aaid,
        assertionScheme,
        authenticationAlg,
        attestationTypes,
        userVerification,
        keyProtection,
        matcherProtection,
        attachmentHint,
        isSecondFactorOnly,
        isRoamingAuthenticator,
        supportedExtensionIDs,
        tcDisplay);
  }

  public String getAaid() {
    return aaid;
  }

  public String getAssertionScheme() {
    return assertionScheme;
  }

  /**
   * These primitive getters unbox their fields. The fields are non-null for Builder-made or
   * validated instances.
   */
  public int getAttachmentHint() {
    return attachmentHint;
  }

  public short getAuthenticationAlgorithm() {
    return authenticationAlgorithm;
  }

  public short getAuthenticatorIndex() {
    return authenticatorIndex;
  }

  public String getDescription() {
    return description;
  }

  public String getIcon() {
    return icon;
  }

  public short getKeyProtection() {
    return keyProtection;
  }

  public short getMatcherProtection() {
    return matcherProtection;
  }

  public short getTcDisplay() {
    return tcDisplay;
  }

  public String getTcDisplayContentType() {
    return tcDisplayContentType;
  }

  public String getTitle() {
    return title;
  }

  public int getUserVerification() {
    return userVerification;
  }

  public boolean hasSettings() {
    return hasSettings;
  }

  public boolean isRoamingAuthenticator() {
    return isRoamingAuthenticator;
  }

  public boolean isSecondFactorOnly() {
    return isSecondFactorOnly;
  }

  public boolean isUserEnrolled() {
    return isUserEnrolled;
  }

  /**
   * Serializes through GsonHelper, the same helper fromJson uses.
   */
  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  /**
   * Required values are final and come in through the constructor. The optional display and text
   * values have setters.
   */
  public static final class Builder implements Message.Builder {
    private final Short authenticatorIndex;
    private List<Version> asmVersions;
    private final Boolean isUserEnrolled;
    private final Boolean hasSettings;
    private final String aaid;
    private final String assertionScheme;
    private final Short authenticationAlgorithm;
    private List<Short> attestationTypes;
    private final Integer userVerification;
    private final Short keyProtection;
    private final Short matcherProtection;
    private final Integer attachmentHint;
    private final Boolean isSecondFactorOnly;
    private final Boolean isRoamingAuthenticator;
    private List<String> supportedExtensionIDs;
    private final Short tcDisplay;
    private String tcDisplayContentType;
    private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
    private String title;
    private String description;
    private String icon;

    public Builder(
        int authenticatorIndex,
        List<Version> asmVersions,
        boolean isUserEnrolled,
        boolean hasSettings,
        String aaid,
        String assertionScheme,
        short authenticationAlg,
        List<Short> attestationTypes,
        int userVerification,
        short keyProtection,
        short matcherProtection,
        int attachmentHint,
        boolean isSecondFactorOnly,
        boolean isRoamingAuthenticator,
        List<String> supportedExtensionIDs,
        short tcDisplay) {

      // The int is narrowed to short: 70000 becomes 4464 (70000 − 65536), and 65535 becomes −1.
      this.authenticatorIndex = (short) authenticatorIndex;

      // The list is copied so that later changes to the caller's list do not reach the instance. A
      // null list stays null, and validate rejects it on build().
      if (asmVersions != null) {
        this.asmVersions = new ArrayList<>(asmVersions);
      }

      this.isUserEnrolled = isUserEnrolled;
      this.hasSettings = hasSettings;
      this.aaid = aaid;
      this.assertionScheme = assertionScheme;

      this.authenticationAlgorithm = authenticationAlg;
      if (attestationTypes != null) {
        this.attestationTypes = new ArrayList<>(attestationTypes);
      }

      this.userVerification = userVerification;
      this.keyProtection = keyProtection;
      this.matcherProtection = matcherProtection;
      this.attachmentHint = attachmentHint;
      this.isSecondFactorOnly = isSecondFactorOnly;
      this.isRoamingAuthenticator = isRoamingAuthenticator;

      if (supportedExtensionIDs != null) {
        this.supportedExtensionIDs = new ArrayList<>(supportedExtensionIDs);
      }

      this.tcDisplay = tcDisplay;
    }

    /**
     * Throws IllegalArgumentException if any value fails validate.
     */
    @Override
    public AuthenticatorInfo build() {
      AuthenticatorInfo instance = new AuthenticatorInfo(this);
      instance.validate();
      return instance;
    }

    /**
     * Passing false returns an instance without any checks, so its fields may be null or out of
     * range.
     */
    public AuthenticatorInfo build(boolean needValidate) {
      AuthenticatorInfo instance = new AuthenticatorInfo(this);
      if (needValidate) {
        instance.validate();
      }

      return instance;
    }

    /**
     * The optional setters return this for chaining. Null clears the value, while an empty string
     * later fails validate.
     */
    public AuthenticatorInfo.Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public AuthenticatorInfo.Builder setIcon(String icon) {
      this.icon = icon;
      return this;
    }

    public AuthenticatorInfo.Builder setTcDisplayContentType(String TcDisplayContentType) {
      this.tcDisplayContentType = TcDisplayContentType;
      return this;
    }

    /**
     * Copies the given list. A null argument leaves any previously set list in place.
     */
    public AuthenticatorInfo.Builder setTcDisplayPngCharacteristicList(
        List<DisplayPngCharacteristicsDescriptor> TcDisplayPngCharacteristicList) {
      if (TcDisplayPngCharacteristicList != null) {
        this.tcDisplayPNGCharacteristics = new ArrayList<>(TcDisplayPngCharacteristicList);
      }

      return this;
    }

    public AuthenticatorInfo.Builder setTitle(String title) {
      this.title = title;
      return this;
    }
  }
}
