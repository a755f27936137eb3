package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import validation.Preconditions;

/** This represents a Signature which is encoded by TLV */
public class Signature implements Tag {

  /** The tag value for the class */
  private static short tag = 0x2e06;

  /**
   * Raw signature bytes, wrapped as a nested value when encoded.
   */
  private byte[] signature;

  public Signature() {}

  /** Encodes the instance as TLV. */
  public byte[] encode() {
    // Nothing is cached, so every encode validates and rebuilds.
    validate();

    // Written with putValue, unlike PubKey and TransactionContentHash, which use putBytes.
    return TlvEncoder.newEncoder(tag).putValue(signature).encode();
  }

  /** {@inheritDoc} */
  @Override
  public void validate() {
    Preconditions.check(signature != null, "signature is NULL");
    // An empty signature fails both when parsing and when encoding.
    Preconditions.check(signature.length != 0, "signature is EMPTY");
  }

  /**
   * Constructor for parsing.
   *
   * @param buffer encoded value for the class
   */
  public Signature(byte[] buffer) {
    this(Tlv.newTlv(tag, buffer));
  }

  /**
   * Constructor for parsing.
   *
   * @param tlv type/length/value
   */
  public Signature(Tlv tlv) {
    signature = tlv.getValue();
    // Parsing rejects null or empty signature bytes at once.
    validate();
  }

  /**
   * Gets the instance field value.
   *
   * @return the instance field value
   */
  public byte[] getValue() {
    return signature;
  }

  /**
   * Sets the instance field value and returns the instance of class itself.
   *
   * @param signature signature
   * @return this instance
   */
  public Signature setValue(byte[] signature) {
    this.signature = signature;
    return this;
  }
}
