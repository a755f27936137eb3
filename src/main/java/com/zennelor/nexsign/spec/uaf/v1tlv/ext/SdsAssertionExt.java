/*
 * Holds a count and a list of 32-byte VI values carried in a TLV container tagged 0x11A4, whose
 * children are one count TLV (0x01A4) and any number of VI TLVs (0x01A5). When decoding, instances
 * come from an Extension, a Tlv or raw bytes; when building, they come from BaseEncoding strings
 * or from a size that yields new random values. encode() returns a cached encoding when one
 * exists, and otherwise builds the container from the count and the list. The FidListExt getters
 * turn the VIs into BaseEncoding text.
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
import java.util.List;

import com.google.common.base.Preconditions;

public class SdsAssertionExt extends AssertionExt implements FidListExt {

  public static final short TAG_SDS_EXT_AST_RES_VI_INFO = 0x11A4;
  public static final short TAG_SDS_EXT_AST_RES_VI_NUM = 0x01A4;
  public static final short TAG_SDS_EXT_AST_RES_VI = 0x01A5;

  SdsExtAstResViNum sdsExtAstResViNum;
  List<SdsExtAstResVi> sdsExtAstResViList;
  private byte[] encoded;

  public SdsAssertionExt(Extension ext) {
    // Any other tag leaves every field null, so later getters throw NullPointerException.
    if (15890 == ext.getTag()) {
      // The extension's value is this extension's own encoding, which validate() checks.
      encoded = ext.getExtensionData().getValue();
      decodeComposite(ext);
      // Parses the first 0x11A4 TLV in the extension, throwing IllegalStateException if there is
      // none, and copies its count and list. encoded keeps the whole extension value, so encode()
      // returns that value rather than a rebuilt container.
      SdsAssertionExt parsed = new SdsAssertionExt(getTlv(TAG_SDS_EXT_AST_RES_VI_INFO));
      sdsExtAstResViNum = parsed.sdsExtAstResViNum;
      sdsExtAstResViList = parsed.sdsExtAstResViList;
    }
  }

  public SdsAssertionExt(List<String> encodedViList) {
    sdsExtAstResViNum = new SdsExtAstResViNum();
    // The count follows the list size, cast to short.
    sdsExtAstResViNum.setValue((short) encodedViList.size());
    List<SdsExtAstResVi> sdsExtAstResVi = new ArrayList<>();
    for (String encodedVi : encodedViList) {
      SdsExtAstResVi temp = new SdsExtAstResVi();
      temp.setValue(BaseEncoding.getInstance().decode(encodedVi));
      sdsExtAstResVi.add(temp);
    }
    sdsExtAstResViList = sdsExtAstResVi;
  }

  public SdsAssertionExt(short size) {
    this.sdsExtAstResViNum = new SdsExtAstResViNum();
    this.sdsExtAstResViNum.setValue(size);
    List<SdsExtAstResVi> sdsExtAstResViList = new ArrayList<>();
    SecureRandom sr = new SecureRandom();
    for (int i = 0; i < size; i++) {
      SdsExtAstResVi sdsExtAstResVi = new SdsExtAstResVi();
      // Each generated VI is 32 bytes from SecureRandom, which the 36-byte sizing in encode()
      // relies on.
      byte[] vi = new byte[32];
      sr.nextBytes(vi);

      sdsExtAstResVi.setValue(vi);

      sdsExtAstResViList.add(sdsExtAstResVi);
    }

    this.sdsExtAstResViList = sdsExtAstResViList;
  }


  public SdsAssertionExt(Tlv tlv) {

    sdsExtAstResViNum = new SdsExtAstResViNum(tlv.getChildTlv(TAG_SDS_EXT_AST_RES_VI_NUM));
    List<Tlv> tlvList = tlv.getChildTlvList(TAG_SDS_EXT_AST_RES_VI);

    List<SdsExtAstResVi> sdsExtAstResViList = new ArrayList<>();
    for (Tlv sdsExtAstResViTlv : tlvList) {
      SdsExtAstResVi sdsExtAstResVi = new SdsExtAstResVi(sdsExtAstResViTlv);
      sdsExtAstResViList.add(sdsExtAstResVi);
    }
    this.sdsExtAstResViList = sdsExtAstResViList;
    // Caching the parsed encoding makes encode() return these exact bytes.
    this.encoded = tlv.encode();
  }

  public SdsAssertionExt(byte[] tlv) {
    this(Tlv.newTlv(TAG_SDS_EXT_AST_RES_VI_INFO, tlv));
  }

  public byte[] encode() {
    // Once encoded is set, later setValue calls no longer change the output.
    if (encoded == null) {
      // Sized at 36 bytes per VI, a 4-byte header plus a 32-byte value, so a count of 3 gives 108
      // bytes. The count must match the list and each VI must be 32 bytes, or put overflows or
      // trailing zeros get encoded.
      ByteBuffer buf = ByteBuffer.allocate(sdsExtAstResViNum.getNum() * 36).order(ByteOrder.LITTLE_ENDIAN);
      for (SdsExtAstResVi e : sdsExtAstResViList) {
        buf.put(e.encode());
      }

      encoded = TlvEncoder.newEncoder(TAG_SDS_EXT_AST_RES_VI_INFO)
          .putValue(sdsExtAstResViNum.encode())
          .putValue(buf.array())
          .encode();
    }
    return encoded;
  }

  @Override
  public short getNum() {
    return sdsExtAstResViNum.getNum();
  }

  @Override
  public List<String> getEncodedViList() {

    List<String> result = new ArrayList<>();
    for (SdsExtAstResVi vi : sdsExtAstResViList) {
      result.add(BaseEncoding.getInstance().getEncoder().encode(vi.getVi()));
    }
    return result;
  }

  @Override
  public String getEncodedVi() {
    // Uses only the first VI; an empty list throws IndexOutOfBoundsException.
    return BaseEncoding.getInstance().getEncoder().encode(sdsExtAstResViList.get(0).getVi());
  }


  @Override
  public void validate() {
    // Called from decodeComposite, which is why the Extension constructor assigns encoded before
    // decoding.
    Preconditions.checkState(encoded != null && encoded.length != 0, "array is NULL or EMPTY.");
  }

  public SdsAssertionExt setValue(SdsExtAstResViNum sdsExtAstResViNum, List<SdsExtAstResVi> sdsExtAstResViList) {
    this.sdsExtAstResViNum = sdsExtAstResViNum;
    this.sdsExtAstResViList = sdsExtAstResViList;
    return this;
  }

  static class SdsExtAstResVi {
    private byte[] vi;

    public SdsExtAstResVi() {
    }

    public SdsExtAstResVi(byte[] tlv) {
      this(Tlv.newTlv(TAG_SDS_EXT_AST_RES_VI, tlv));
    }

    public SdsExtAstResVi(Tlv tlv) {
      this.vi = tlv.getValue();
    }

    public byte[] encode() {
      return TlvEncoder.newEncoder(TAG_SDS_EXT_AST_RES_VI).putValue(vi).encode();
    }

    public byte[] getVi() {
      return vi;
    }

    public SdsExtAstResVi setValue(byte[] vi) {
      this.vi =vi;
      return this;
    }
  }

  static class SdsExtAstResViNum {

    private short num;

    public SdsExtAstResViNum() {
    }

    public SdsExtAstResViNum(byte[] tlv) {
      this(Tlv.newTlv(TAG_SDS_EXT_AST_RES_VI_NUM, tlv));
    }

    public SdsExtAstResViNum(Tlv tlv) {
      // Reads the count as a 16-bit value from the start of the TLV's value.
      this.num = tlv.getValueBuffer().getShort();
    }

    public byte[] encode() {
      return TlvEncoder.newEncoder(TAG_SDS_EXT_AST_RES_VI_NUM).putUint16(num).encode();
    }

    public short getNum() {
      return num;
    }

    public SdsExtAstResViNum setValue(Short num) {
      this.num = num;
      return this;
    }
  }

}
