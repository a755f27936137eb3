package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import validation.Preconditions;

/** This represents a TransactionContentHash which is encoded by TLV */
public class TransactionContentHash implements Tag {

  /** The tag value for the class */
  private static short tag = 0x2E10;

  /**
   * May be empty but not null; SignedData requires empty in verified-user mode.
   */
  private byte[] tcHash;

  public TransactionContentHash() {}

  /** Encodes the instance as TLV. */
  public byte[] encode() {
    validate();

    // Written with putBytes, so an empty hash still produces a tag with zero length.
    return TlvEncoder.newEncoder(tag).putBytes(tcHash).encode();
  }

  /** {@inheritDoc} */
  @Override
  public void validate() {
    // Only null is rejected; zero length is allowed by design.
    Preconditions.check(tcHash != null, "tcHash is NULL");
  }

  /**
   * Constructor for parsing.
   *
   * @param buffer encoded value for the class
   */
  public TransactionContentHash(byte[] buffer) {
    this(Tlv.newTlv(tag, buffer));
  }

  /**
   * Constructor for parsing.
   *
   * @param tlv type/length/value
   */
  public TransactionContentHash(Tlv tlv) {
    tcHash = tlv.getValue();
    // Parsing accepts an empty value and rejects only null.
    validate();
  }

  /**
   * Gets the instance field value.
   *
   * @return the instance field value
   */
  public byte[] getValue() {
    return tcHash;
  }

  /**
   * Sets the instance field value and returns the instance of class itself.
   *
   * @param tcHash tcHash to be set
   * @return this instance
   */
  public TransactionContentHash setValue(byte[] tcHash) {
    this.tcHash = tcHash;
    return this;
  }
}
