package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.registry.TagType;
import encoding.BaseEncoding;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationIndex;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationState;

import validation.Preconditions;

/** This represents a KRD(Key Registration Data) which is encoded by TLV */
public class Krd implements Tag {

  /** The tag value for the class */
  private static short tag = 0x3e03;

  /**
   * Fields are set either by the parsing constructor or by setValue; encode and validate treat the
   * first six as required and the rest as optional.
   */
  private Aaid aaid;
  private AssertionInfo assertionInfo;
  private FinalChallenge finalChallenge;
  private KeyId keyId;
  private Counters counters;
  private PubKey publicKey;
  private UserVerificationIndex userVerificationIndex;
  private UserVerificationState userVerificationState;
  private Extension extension;
  /**
   * Cache of the TLV bytes, filled by encode or by the parsing constructor; setValue does not
   * clear it, so values set after the first encode are not reflected.
   */
  private byte[] encoded;

  public Krd() {}

  /** Encodes the instance as TLV, caching the result. */
  public byte[] encode() {
    // Encoding happens once; later calls return the same array instance.
    if (encoded == null) {
      // Runs before the encoder chain so a missing required field fails with its own message
      // rather than a NullPointerException.
      validate();

      // Children are written in a fixed order: AAID, assertion info, final challenge, key ID,
      // counters, public key, then the optional items.
      TlvEncoder tlvEncoder =
          TlvEncoder.newEncoder(tag)
              .putValue(aaid.encode())
              .putValue(assertionInfo.encode())
              .putValue(finalChallenge.encode())
              .putValue(keyId.encode())
              .putValue(counters.encode())
              .putValue(publicKey.encode());

      // Optional children are emitted only when present, so a Krd built through the shorter
      // setValue overloads carries none of them.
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
    Preconditions.check(finalChallenge != null, "challenge is NULL");
    Preconditions.check(keyId != null, "keyId is NULL");
    Preconditions.check(counters != null, "counters is NULL");
    Preconditions.check(publicKey != null, "publicKey is NULL");
    // Only authentication mode 1 is accepted for registration data; any other mode fails
    // validation here and in the parsing constructor.
    Preconditions.check(
        1 == assertionInfo.getAuthenticationMode(),
        "Unsupported AuthenticationMode= " + (int) assertionInfo.getAuthenticationMode());
  }

  /**
   * Constructor for parsing.
   *
   * @param buffer encoded value for the class
   */
  public Krd(byte[] buffer) {
    // Wraps the raw buffer under this class's tag before parsing it as a TLV.
    this(Tlv.newTlv(tag, buffer));
  }

  /**
   * Sets the instance field value and return this instance. The userVerificationInex and
   * userVerificationState fields are set as NULL.
   *
   * @param aaid aaid
   * @param assertionInfo assertionInfo
   * @param challenge challenge
   * @param keyId keyId
   * @param counters counters
   * @param publicKey publicKey
   * @return instance of the class
   */
  public Krd setValue(
      Aaid aaid,
      AssertionInfo assertionInfo,
      FinalChallenge challenge,
      KeyId keyId,
      Counters counters,
      PubKey publicKey) {
    // Delegates with no extension, leaving all optional fields null.
    return setValue(aaid, assertionInfo, challenge, keyId, counters, publicKey, null);
  }

  /**
   * Sets the instance field value and return this instance. The userVerificationInex and
   * userVerificationState fields are set as NULL.
   *
   * @param aaid aaid
   * @param assertionInfo assertionInfo
   * @param challenge challenge
   * @param keyId keyId
   * @param counters counters
   * @param publicKey publicKey
   * @param extension extension
   * @return instance of the class
   */
  public Krd setValue(
      Aaid aaid,
      AssertionInfo assertionInfo,
      FinalChallenge challenge,
      KeyId keyId,
      Counters counters,
      PubKey publicKey,
      Extension extension) {
    // Passes null for the user verification index and state, replacing any earlier values.
    return setValue(
        aaid,
        assertionInfo,
        challenge,
        keyId,
        counters,
        publicKey,
        null,
        null,
        extension);
  }

  /**
   * Constructor for parsing.
   *
   * @param tlv type/length/value
   */
  public Krd(Tlv tlv) {
    // Required children are read unconditionally; their presence is checked by the Tlv lookups and
    // then by validate.
    aaid =
        new Aaid(
            tlv.getChildTlv(TagType.TAG_AAID));

    assertionInfo =
        new AssertionInfo(
            tlv.getChildTlv(TagType.TAG_ASSERTION_INFO),
            "Reg");

    finalChallenge =
        new FinalChallenge(
            tlv.getChildTlv(TagType.TAG_FINAL_CHALLENGE));

    keyId =
        new KeyId(
            tlv.getChildTlv(TagType.TAG_KEYID));

    counters =
        new Counters(
            tlv.getChildTlv(TagType.TAG_COUNTERS),
            "Reg");

    publicKey =
        new PubKey(
            tlv.getChildTlv(TagType.TAG_PUB_KEY));

    // Optional children are read only when the tag is present, so absent ones stay null.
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

    // Validation follows parsing so unsupported modes are rejected before the bytes are cached.
    validate();
    // Caches the received bytes, so encode returns the input as parsed rather than a re-encoding.
    encoded = tlv.encode();
  }

  /**
   * Sets the instance field value and return this instance.
   *
   * @param aaid aaid
   * @param assertionInfo assertionInfo
   * @param finalChallenge challenge
   * @param keyId keyId
   * @param counters counters
   * @param publicKey publicKey
   * @param userVerificationIndex userVerificationIndex
   * @param userVerificationState userVerificationState
   * @param extension extension
   * @return instance of the class
   */
  public Krd setValue(
      Aaid aaid,
      AssertionInfo assertionInfo,
      FinalChallenge finalChallenge,
      KeyId keyId,
      Counters counters,
      PubKey publicKey,
      UserVerificationIndex userVerificationIndex,
      UserVerificationState userVerificationState,
      Extension extension) {
    this.aaid = aaid;
    this.assertionInfo = assertionInfo;
    this.finalChallenge = finalChallenge;
    this.keyId = keyId;
    this.counters = counters;
    this.publicKey = publicKey;
    this.userVerificationIndex = userVerificationIndex;
    this.userVerificationState = userVerificationState;
    this.extension = extension;
    return this;
  }

  public String getAaid() {
    // Builds the AAID string from its raw bytes using the platform default charset.
    return new String(aaid.getValue(), 0, aaid.getValue().length);
  }

  public AssertionInfo getAssertionInfo() {
    return assertionInfo;
  }

  public String getEncodedFinalChallenge() {
    return BaseEncoding.getInstance().encode(finalChallenge.getValue());
  }

  public String getEncodedKeyId() {
    // The key ID uses the alternate form of the encoding, unlike the challenge and public key.
    return BaseEncoding.getInstance().omitPadding().encode(keyId.getValue());
  }

  public String getEncodedPublicKey() {
    return BaseEncoding.getInstance().encode(publicKey.getValue());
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

  public byte[] getPublicKey() {
    return publicKey.getValue();
  }

  public byte[] getRawAaid() {
    return aaid.getValue();
  }

  public int getRegCounter() {
    return counters.getRegCounter();
  }

  public byte[] getUserVerificationIndex() {
    // Returns null when the optional index was not present.
    return (userVerificationIndex == null) ? null : userVerificationIndex.getValue();
  }

  public byte[] getUserVerificationState() {
    return (userVerificationState == null) ? null : userVerificationState.getValue();
  }

  public int getSignCounter() {
    return counters.getSignCounter();
  }
}
