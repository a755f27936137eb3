package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import validation.Preconditions;

/** This represents a PubKey which is encoded by TLV */
public class PubKey implements Tag {

  /** The tag value for the class */
  private static short tag = 0x2E0C;

  /**
   * Raw public key bytes; never re-encoded or copied here.
   */
  private byte[] pubKey;

  public PubKey() {}

  /** Encodes the instance as TLV. */
  public byte[] encode() {
    // Validation runs on every encode, since nothing is cached.
    validate();

    // Written with putBytes, so the bytes go in as a raw value.
    return TlvEncoder.newEncoder(tag).putBytes(pubKey).encode();
  }

  /** {@inheritDoc} */
  @Override
  public void validate() {
    Preconditions.check(pubKey != null, "pubKey is NULL");
    // A present but empty key fails, both when parsing and when encoding.
    Preconditions.check(pubKey.length != 0, "pubKey is EMPTY");
  }

  /**
   * Constructor for parsing.
   *
   * @param buffer encoded value for the class
   */
  public PubKey(byte[] buffer) {
    this(Tlv.newTlv(tag, buffer));
  }

  /**
   * Constructor for parsing.
   *
   * @param tlv type/length/value
   */
  public PubKey(Tlv tlv) {
    pubKey = tlv.getValue();
    // Parsing rejects a null or empty key immediately.
    validate();
  }

  /**
   * Gets the instance field value.
   *
   * @return the instance field value
   */
  public byte[] getValue() {
    return pubKey;
  }

  /**
   * Sets the instance field value and return this instance.
   *
   * @param pubKey pubKey
   * @return instance of the class
   */
  public PubKey setValue(byte[] pubKey) {
    this.pubKey = pubKey;
    return this;
  }
}
