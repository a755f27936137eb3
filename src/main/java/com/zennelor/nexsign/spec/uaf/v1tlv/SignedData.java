package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.registry.TagType;
import encoding.BaseEncoding;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationIndex;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationState;

import validation.Preconditions;

/** This represents a SignedData which is encoded by TLV */
public class SignedData implements Tag {

  /**
   * Accepted authentication modes; any other value fails validate.
   */
  public static final byte AUTHENTICATION_VERIFIED_USER_MODE = 0x01;
  public static final byte AUTHENTICATION_CONFIRMED_USER_MODE = 0x02;

  /** The tag value for the class */
  private static short tag = 0x3e04;

  private Aaid aaid;
  private AssertionInfo assertionInfo;
  private AuthenticatorNonce authnrNonce;
  private FinalChallenge finalChallenge;
  private TransactionContentHash tcHash;
  private KeyId keyId;
  private Counters counters;
  private UserVerificationIndex userVerificationIndex;
  private UserVerificationState userVerificationState;
  private Extension extension;
  /**
   * Cache of the TLV bytes; setValue does not clear it after the first encode.
   */
  private byte[] encoded;

  public SignedData() {}

  /** Encodes the instance as TLV, caching the result. */
  public byte[] encode() {
    if (encoded == null) {
      validate();

      // Fixed order: AAID, assertion info, nonce, final challenge, transaction hash, key ID,
      // counters, then the optional items.
      TlvEncoder tlvEncoder =
          TlvEncoder.newEncoder(tag)
              .putValue(aaid.encode())
              .putValue(assertionInfo.encode())
              .putValue(authnrNonce.encode())
              .putValue(finalChallenge.encode())
              .putValue(tcHash.encode())
              .putValue(keyId.encode())
              .putValue(counters.encode());

      // Optional children are written only when present.
      if (userVerificationIndex != null) {
        tlvEncoder.putValue(userVerificationIndex.encode());
      }

      if (userVerificationState != null) {
        tlvEncoder.putValue(userVerificationState.encode());
      }

      if (extension != null) {
        tlvEncoder.putValue(extension.encode());
      }

      encoded = tlvEncoder.encode();
    }

    return encoded;
  }

  /** {@inheritDoc} */
  @Override
  public void validate() {
    Preconditions.check(aaid != null, "aaid is NULL");
    Preconditions.check(assertionInfo != null, "assertionInfo is NULL");
    Preconditions.check(authnrNonce != null, "authnrNonce is NULL");
    Preconditions.check(finalChallenge != null, "finalChallenge is NULL");
    Preconditions.check(tcHash != null, "tcHash is NULL");
    Preconditions.check(keyId != null, "keyId is NULL");
    Preconditions.check(counters != null, "counters is NULL");

    // Read after the null checks, which guarantee assertionInfo exists.
    final byte authenticationMode = assertionInfo.getAuthenticationMode();
    Preconditions.check(AUTHENTICATION_VERIFIED_USER_MODE == authenticationMode
        || AUTHENTICATION_CONFIRMED_USER_MODE == authenticationMode,
        "Unsupported AuthenticationMode= " + (int) authenticationMode);

    // In verified-user mode the transaction hash must be present but zero-length; confirmed-user
    // mode allows any length.
    if (AUTHENTICATION_VERIFIED_USER_MODE == authenticationMode) {
      Preconditions.check(tcHash.getValue().length == 0, "This length is 0 if AuthenticationMode == 0x01");
    }
  }

  /**
   * Constructor for parsing.
   *
   * @param buffer encoded value for the class
   */
  public SignedData(byte[] buffer) {
    this(Tlv.newTlv(tag, buffer));
  }

  /**
   * Constructor for parsing.
   *
   * @param tlv type/length/value
   */
  public SignedData(Tlv tlv) {
    // Required children are read in the same order they are encoded.
    aaid =
        new Aaid(
            tlv.getChildTlv(TagType.TAG_AAID));

    assertionInfo =
        new AssertionInfo(
            tlv.getChildTlv(TagType.TAG_ASSERTION_INFO),
            "Auth");

    authnrNonce =
        new AuthenticatorNonce(
            tlv.getChildTlv(TagType.TAG_AUTHENTICATOR_NONCE));

    finalChallenge =
        new FinalChallenge(
            tlv.getChildTlv(TagType.TAG_FINAL_CHALLENGE));

    tcHash =
        new TransactionContentHash(
            tlv.getChildTlv(TagType.TAG_TRANSACTION_CONTENT_HASH));

    keyId =
        new KeyId(
            tlv.getChildTlv(TagType.TAG_KEYID));

    counters =
        new Counters(
            tlv.getChildTlv(TagType.TAG_COUNTERS),
            "Auth");

    if (tlv.hasChildTlv(TagType.TAG_USER_VERIFICATION_INDEX)) {
      userVerificationIndex =
          new UserVerificationIndex(tlv.getChildTlv(TagType.TAG_USER_VERIFICATION_INDEX));
    }

    if (tlv.hasChildTlv(TagType.TAG_USER_VERIFICATION_STATE)) {
      userVerificationState =
          new UserVerificationState(tlv.getChildTlv(TagType.TAG_USER_VERIFICATION_STATE));
    }

    if (tlv.hasChildTlv(TagType.TAG_EXTENSION_2)) {
      // A parsed extension is always built as Extension2.
      extension = new Extension2(tlv.getChildTlv(TagType.TAG_EXTENSION_2));
    }

    // Validation runs before caching, so a bad mode or a non-empty hash in mode 0x01 rejects the
    // input.
    validate();
    // Later encode calls return these received bytes unchanged.
    encoded = tlv.encode();
  }

  /**
   * Sets the instance field value and return this instance. The userVerificationIndex and
   * userVerificationState fields are set as NULL.
   *
   * @param aaid aaid
   * @param assertionInfo assertionInfo
   * @param authnrNonce authnrNonce
   * @param finalChallenge finalChallenge
   * @param tcHash tcHash
   * @param keyId keyId
   * @param counters counters
   * @return instance of the class
   */
  public SignedData setValue(
      Aaid aaid,
      AssertionInfo assertionInfo,
      AuthenticatorNonce authnrNonce,
      FinalChallenge finalChallenge,
      TransactionContentHash tcHash,
      KeyId keyId,
      Counters counters) {
    // Delegates with no extension; the optional fields end up null.
    return setValue(
        aaid, assertionInfo, authnrNonce, finalChallenge, tcHash, keyId, counters, null);
  }

  /**
   * Sets the instance field value and return this instance. The userVerificationIndex and
   * userVerificationState fields are set as NULL.
   *
   * @param aaid aaid
   * @param assertionInfo assertionInfo
   * @param authnrNonce authnrNonce
   * @param finalChallenge finalChallenge
   * @param tcHash tcHash
   * @param keyId keyId
   * @param counters counters
   * @param extension extension
   * @return instance of the class
   */
  public SignedData setValue(
      Aaid aaid,
      AssertionInfo assertionInfo,
      AuthenticatorNonce authnrNonce,
      FinalChallenge finalChallenge,
      TransactionContentHash tcHash,
      KeyId keyId,
      Counters counters,
      Extension extension) {
    // Passes null for the user verification index and state.
    return setValue(
        aaid,
        assertionInfo,
        authnrNonce,
        finalChallenge,
        tcHash,
        keyId,
        counters,
        null,
        null,
        extension);
  }

  /**
   * Sets the instance field value and return this instance.
   *
   * @param aaid aaid
   * @param assertionInfo assertionInfo
   * @param authnrNonce authnrNonce
   * @param finalChallenge finalChallenge
   * @param tcHash tcHash
   * @param keyId keyId
   * @param counters counters
   * @param userVerificationIndex userVerificationIndex
   * @param userVerificationState userVerificationState
   * @param extension extension
   * @return instance of the class
   */
  public SignedData setValue(
      Aaid aaid,
      AssertionInfo assertionInfo,
      AuthenticatorNonce authnrNonce,
      FinalChallenge finalChallenge,
      TransactionContentHash tcHash,
      KeyId keyId,
      Counters counters,
      UserVerificationIndex userVerificationIndex,
      UserVerificationState userVerificationState,
      Extension extension) {
    this.aaid = aaid;
    this.assertionInfo = assertionInfo;
    this.authnrNonce = authnrNonce;
    this.finalChallenge = finalChallenge;
    this.tcHash = tcHash;
    this.keyId = keyId;
    this.counters = counters;
    this.userVerificationIndex = userVerificationIndex;
    this.userVerificationState = userVerificationState;
    this.extension = extension;
    return this;
  }

  public byte[] getUserVerificationIndex() {
    return (userVerificationIndex == null) ? null : userVerificationIndex.getValue();
  }

  public byte[] getUserVerificationState() {
    return (userVerificationState == null) ? null : userVerificationState.getValue();
  }

  public Aaid getAaid() {
    return aaid;
  }

  public AssertionInfo getAssertionInfo() {
    return assertionInfo;
  }

  public byte[] getAuthenticatorNonce() {
    return authnrNonce.getValue();
  }

  public String getEncodedFinalChallenge() {
    return BaseEncoding.getInstance().encode(finalChallenge.getValue());
  }

  public String getEncodedKeyId() {
    return BaseEncoding.getInstance().omitPadding().encode(keyId.getValue());
  }

  public Extension getExtension() {
    return extension;
  }

  public byte[] getFinalChallenge() {
    return finalChallenge.getValue();
  }

  public byte[] getKeyId() {
    return keyId.getValue();
  }

  public int getSignCounter() {
    return counters.getSignCounter();
  }

  public byte[] getTcHash() {
    return tcHash.getValue();
  }
}
