/*
 * Models the same count-and-VI container as the Sds variant, with the same three tags, but its
 * encoding is prefixed by a fixed dummy TLV with tag 260 and a 32-byte payload. The outer class
 * holds the dummy and a SecExtAstResViInfo, which owns the count, the VI list and its own cached
 * encoding. encode() writes the dummy followed by the info container. Decoding from raw bytes
 * strips the first 36 bytes as the dummy before parsing, and the FidListExt getters read the VIs
 * through the info object.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.ext;

import codec.BaseEncoding;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.base.Preconditions;

public class SecAssertionExt extends AssertionExt implements FidListExt{

  public static final short TAG_SEC_EXT_AST_RES_VI_INFO = 0x11A4;
  public static final short TAG_SEC_EXT_AST_RES_VI_NUM = 0x01A4;
  public static final short TAG_SEC_EXT_AST_RES_VI = 0x01A5;
  public static final int TAG_SEC_EXT_AST_RES_DUMMY_SIZE = 36;

  Dummy dummy;
  SecExtAstResViInfo secExtAstResViInfo;
  private byte[] encoded;

  public SecAssertionExt(Extension ext) {
    // Any other tag leaves dummy, info and encoded null.
    if (15890 == ext.getTag()) {
      // The extension's value is this extension's own encoding (dummy, then the info container),
      // which validate() checks.
      encoded = ext.getExtensionData().getValue();
      decodeComposite(ext);
      dummy = new Dummy();
      // Nothing parsed besides the 0x11A4 TLV is kept; a fresh Dummy is made, and only the info
      // container is decoded.
      secExtAstResViInfo = new SecExtAstResViInfo(getTlv(TAG_SEC_EXT_AST_RES_VI_INFO));
    }
  }

  public SecAssertionExt(short size) {
    newSecAssertionExt(size);
  }

  public SecAssertionExt(List<String> encodedViList) {
    newSecAssertionExt(encodedViList);
  }

  public SecAssertionExt(byte[] tlv) {
    // dummy is never set here, yet encode() still works because encoded holds the input bytes and
    // returns them as-is.
    this.secExtAstResViInfo = new SecExtAstResViInfo(removeDummy(tlv));
    this.encoded = tlv;
  }

  private void newSecAssertionExt(short size) {

    this.dummy = new Dummy();
    this.secExtAstResViInfo = new SecExtAstResViInfo(size);

  }

  private void newSecAssertionExt(List<String> encodedViList) {
    this.dummy = new Dummy();
    this.secExtAstResViInfo = new SecExtAstResViInfo(encodedViList);
  }

  private byte[] removeDummy(byte[] tlv) {
    ByteBuffer buf = ByteBuffer.wrap(tlv).order(ByteOrder.LITTLE_ENDIAN);
    // Drops the first 36 bytes, the size of the dummy TLV; input shorter than 36 bytes makes
    // copyOfRange throw.
    return Arrays.copyOfRange(buf.array(), TAG_SEC_EXT_AST_RES_DUMMY_SIZE, buf.array().length);
  }

  public byte[] encode() {
    if (encoded == null) {
      // Writes the dummy and the info container into an 8192-byte scratch buffer and keeps only
      // the written part; a larger encoding overflows the buffer.
      ByteBuffer buf = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
      buf.put(dummy.encode());
      buf.put(secExtAstResViInfo.encode());
      encoded = Arrays.copyOfRange(buf.array(), 0, buf.position());
    }
    return encoded;
  }

  static class Dummy {
    /**
     * The payload is a fixed 32-byte array, and removeDummy assumes its encoding takes
     * TAG_SEC_EXT_AST_RES_DUMMY_SIZE bytes.
     */
    private final static short TAG = 260;
    private final byte[] endcoded = new byte[] {-69, -91, -124, -99, 70, 125, 94, 69, 94, 6, -86, 124, -57, 43, -66, -17, -5, -124, -111, -33, -87, 82, 6, -20, -8, -74, 4, 10, 104, 92, -32, 97};

    public byte[] encode() {
      return TlvEncoder.newEncoder(TAG).putBytes(endcoded).encode();
    }
  }

  /**
   * Owns the count and the VI list, with its own encode() cache kept separate from the outer
   * encoded field.
   */
  static class SecExtAstResViInfo {
    private SecExtAstResViNum secExtAstResViNum;
    private List<SecExtAstResVi> secExtAstResViList;

    private byte[] encoded;

    public SecExtAstResViInfo(Tlv tlv) {
      this.secExtAstResViNum = new SecExtAstResViNum(tlv.getChildTlv(TAG_SEC_EXT_AST_RES_VI_NUM));
      List<Tlv> tlvList = tlv.getChildTlvList(TAG_SEC_EXT_AST_RES_VI);

      List<SecExtAstResVi> secExtAstResViList = new ArrayList<>();
      for (Tlv secExtAstResViTlv : tlvList) {
        SecExtAstResVi tempSecExtAstResVi = new SecExtAstResVi(secExtAstResViTlv);
        secExtAstResViList.add(tempSecExtAstResVi);
      }
      this.secExtAstResViList = secExtAstResViList;
      // Keeps the parsed encoding so encode() returns it unchanged.
      this.encoded = tlv.encode();
    }

    public SecExtAstResViInfo(List<String> encodedViList) {
      this.secExtAstResViNum = new SecExtAstResViNum();
      // The count comes from the list size, cast to short.
      this.secExtAstResViNum.setValue((short) encodedViList.size());
      List<SecExtAstResVi> secExtAstResVi = new ArrayList<>();
      for (String encodedVi : encodedViList) {
        SecExtAstResVi temp = new SecExtAstResVi();
        temp.setValue(BaseEncoding.getInstance().decode(encodedVi));
        secExtAstResVi.add(temp);
      }
      this.secExtAstResViList = secExtAstResVi;
    }

    public SecExtAstResViInfo(byte[] tlv) {
      // Builds a Tlv tagged 0x11A4 from the bytes through Tlv.newTlv and parses its children the
      // same way as the Tlv constructor.
      this(Tlv.newTlv(TAG_SEC_EXT_AST_RES_VI_INFO, tlv));
    }

    public SecExtAstResViInfo(short size) {
      this.secExtAstResViNum = new SecExtAstResViNum();
      this.secExtAstResViNum.setValue(size);
      List<SecExtAstResVi> secExtAstResViList = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        SecExtAstResVi secExtAstResVi = new SecExtAstResVi();
        SecureRandom sr = new SecureRandom();
        // Each generated VI is 32 random bytes, matching the 36 bytes per VI that encode()
        // reserves.
        byte[] vi = new byte[32];
        sr.nextBytes(vi);

        secExtAstResVi.setValue(vi);

        secExtAstResViList.add(secExtAstResVi);
      }

      this.secExtAstResViList = secExtAstResViList;
    }

    public byte[] encode() {
      if (encoded == null) {
        // Reserves 36 bytes per VI, a 4-byte header plus a 32-byte value, so 2 VIs give 72 bytes.
        // The count must match the list and each VI must be 32 bytes, or put overflows or trailing
        // zeros get encoded.
        ByteBuffer buf = ByteBuffer.allocate(secExtAstResViNum.getNum() * 36).order(ByteOrder.LITTLE_ENDIAN);
        for (SecExtAstResVi e : secExtAstResViList) {
          buf.put(e.encode());
        }

        encoded = TlvEncoder.newEncoder(TAG_SEC_EXT_AST_RES_VI_INFO)
            .putValue(secExtAstResViNum.encode())
            .putValue(buf.array())
            .encode();
      }
      return encoded;
    }

    public SecExtAstResViInfo setValue(SecExtAstResViNum secExtAstResViNum, List<SecExtAstResVi> secExtAstResViList) {
      this.secExtAstResViNum = secExtAstResViNum;
      this.secExtAstResViList = secExtAstResViList;
      return this;
    }

    static class SecExtAstResViNum {

      private short num;

      public SecExtAstResViNum() {
      }

      public SecExtAstResViNum(byte[] tlv) {
        this(Tlv.newTlv(TAG_SEC_EXT_AST_RES_VI_NUM, tlv));
      }

      public SecExtAstResViNum(Tlv tlv) {
        // Reads the count as a 16-bit value from the TLV's value.
        this.num = tlv.getValueBuffer().getShort();
      }

      public byte[] encode() {
        return TlvEncoder.newEncoder(TAG_SEC_EXT_AST_RES_VI_NUM).putUint16(num).encode();
      }

      public short getNum() {
        return num;
      }

      public SecExtAstResViNum setValue(Short num) {
        this.num = num;
        return this;
      }
    }

    static class SecExtAstResVi {
      private byte[] vi;

      public SecExtAstResVi() {
      }

      public SecExtAstResVi(byte[] tlv) {
        this(Tlv.newTlv(TAG_SEC_EXT_AST_RES_VI, tlv));
      }

      public SecExtAstResVi(Tlv tlv) {
        this.vi = tlv.getValue();
      }

      public byte[] encode() {
        return TlvEncoder.newEncoder(TAG_SEC_EXT_AST_RES_VI).putValue(vi).encode();
      }

      public byte[] getVi() {
        return vi;
      }

      public SecExtAstResVi setValue(byte[] vi) {
        this.vi =vi;
        return this;
      }
    }
  }

  @Override
  public String getEncodedVi() {
    // Uses only the first VI; an empty list throws IndexOutOfBoundsException.
    return BaseEncoding.getInstance().getEncoder().encode(secExtAstResViInfo.secExtAstResViList.get(0).getVi());
  }

  @Override
  public short getNum() {
    return secExtAstResViInfo.secExtAstResViNum.getNum();
  }

  @Override
  public List<String> getEncodedViList() {

    List<String> result = new ArrayList<>();
    for (SecExtAstResViInfo.SecExtAstResVi vi : secExtAstResViInfo.secExtAstResViList) {
      result.add(BaseEncoding.getInstance().getEncoder().encode(vi.getVi()));
    }
    return result;
  }

  @Override
  public void validate() {
    // Run by decodeComposite, which is why the Extension constructor assigns encoded first.
    Preconditions.checkState(encoded != null && encoded.length != 0, "array is NULL or EMPTY.");
  }

}
