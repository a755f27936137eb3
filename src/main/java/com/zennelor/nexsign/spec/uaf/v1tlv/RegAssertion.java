package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import validation.Preconditions;

/** This represents a RegAssertion which is encoded by TLV */
public class RegAssertion implements Tag {

  /** The tag value for the class */
  private static short tag = 0x3e01;

  private Krd krd;
  /**
   * Selects which attestation child is encoded: 15879 or 15880. It stays 0 when neither was found
   * while parsing.
   */
  private short attestationType;
  private AttestationBasicFull attestationBasicFull;
  private AttestationBasicSurrogate attestationBasicSurrogate;
  private byte[] encoded;

  public RegAssertion() {}

  /** Encodes the instance as TLV; only the basic full form is cached. */
  public byte[] encode() {
    // Only the 15879 branch stores its result; the 15880 branch returns a fresh encoding each
    // call.
    if (encoded == null) {
      validate();

      switch (attestationType) {
        case TagType.TAG_ATTESTATION_BASIC_FULL:
          encoded = TlvEncoder.newEncoder(tag).putValue(krd.encode())
                  .putValue(attestationBasicFull.encode()).encode();
          break;
        case TagType.TAG_ATTESTATION_BASIC_SURROGATE:
          return TlvEncoder.newEncoder(tag).putValue(krd.encode())
                  .putValue(attestationBasicSurrogate.encode()).encode();
        default:
          // Reached when attestationType is neither value, for example after the no-argument
          // constructor without setValue.
          throw new IllegalStateException("There is a unknown v1tlv=" + (int) attestationType);
      }
    }

    return encoded;
  }

  /** {@inheritDoc} */
  @Override
  public void validate() {
    Preconditions.check(krd != null, "krd is NULL");

    // An unknown type is not rejected here; encode rejects it instead.
    switch (attestationType) {
      case TagType.TAG_ATTESTATION_BASIC_FULL:
        Preconditions.check(attestationBasicFull != null, "attestationBasicFull is NULL");
        break;
      case TagType.TAG_ATTESTATION_BASIC_SURROGATE:
        Preconditions.check(attestationBasicSurrogate != null, "attestationBasicSurrogate is NULL");
        break;
    }
  }

  /**
   * Constructor for parsing.
   *
   * @param buffer encoded value for the class
   */
  public RegAssertion(byte[] buffer) {
    this(Tlv.newTlv(tag, buffer));
  }

  /**
   * Constructor for parsing.
   *
   * @param tlv type/length/value
   */
  public RegAssertion(Tlv tlv) {
    krd =
        new Krd(
            tlv.getChildTlv(TagType.TAG_UAFV1_KRD));

    // If both attestation tags are present, the 15879 form wins and the other is ignored.
    if (tlv.hasChildTlv(TagType.TAG_ATTESTATION_BASIC_FULL)) {
      attestationType = TagType.TAG_ATTESTATION_BASIC_FULL;
      attestationBasicFull =
          new AttestationBasicFull(tlv.getChildTlv(TagType.TAG_ATTESTATION_BASIC_FULL));
    } else if (tlv.hasChildTlv(TagType.TAG_ATTESTATION_BASIC_SURROGATE)) {
      attestationType = TagType.TAG_ATTESTATION_BASIC_SURROGATE;
      attestationBasicSurrogate =
          new AttestationBasicSurrogate(
              tlv.getChildTlv(TagType.TAG_ATTESTATION_BASIC_SURROGATE));
    }

    // Validation only checks the KRD when no attestation tag was found, so parsing still succeeds
    // and the raw bytes are cached.
    validate();
    encoded = tlv.encode();
  }

  /**
   * Sets the instance field value and return this instance.
   *
   * @param krd KRD
   * @param attestationBasicFull attestationBasicFull
   * @return instance of class
   */
  public RegAssertion setValue(Krd krd, AttestationBasicFull attestationBasicFull) {
    // Sets the type before the payload; the other attestation field keeps any previous value.
    this.attestationType = TagType.TAG_ATTESTATION_BASIC_FULL;
    this.encoded = null;
    this.krd = krd;
    this.attestationBasicFull = attestationBasicFull;
    return this;
  }

  /**
   * Sets the instance field value and return this instance.
   *
   * @param krd KRD
   * @param attestationBasicSurrogate attestationBasicSurrogate
   * @return instance of class
   */
  public RegAssertion setValue(
      Krd krd, AttestationBasicSurrogate attestationBasicSurrogate) {
    this.attestationType = TagType.TAG_ATTESTATION_BASIC_SURROGATE;
    this.encoded = null;
    this.krd = krd;
    this.attestationBasicSurrogate = attestationBasicSurrogate;
    return this;
  }

  public AttestationBasicFull getAttestationBasicFull() {
    return attestationBasicFull;
  }

  public AttestationBasicSurrogate getAttestationBasicSurrogate() {
    return attestationBasicSurrogate;
  }

  public short getAttestationType() {
    return attestationType;
  }

  public Krd getKrd() {
    return krd;
  }
}
