/*
 * Parses an extension's value as a flat run of TLV records and groups them by tag so subclasses
 * can look them up. decodeComposite first runs the subclass's validate() and then fills the map.
 * The lookup methods only work after that call, because the map is null before it.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.ext;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Preconditions;

public abstract class AssertionExt implements Tag {

  private Map<Short, List<Tlv>> tlvMap;
  private byte[] originalEncoded;

  protected void decodeComposite(Extension ext) {

    ByteBuffer byteBuffer = ByteBuffer.wrap(ext.getExtensionData().getValue()).order(ByteOrder.LITTLE_ENDIAN);

    originalEncoded = byteBuffer.array();

    // TLV 유효성 확인
    validate();

    // 전체 extData TLV 길이
    short totalLen = ext.getExtensionData().getLength();
    // Parsing stops at the declared length or at the array end, whichever is smaller; a declared
    // 40 with a 30-byte array reads only 30 bytes.
    int end = Math.min(totalLen, originalEncoded.length);
    int offset = byteBuffer.position();

    // TLV 해석

    tlvMap = new HashMap<>();
    while (byteBuffer.hasRemaining() && offset < end) {
      Tlv tlv = Tlv.newTlv(Arrays.copyOfRange(byteBuffer.array(), offset, end));
      int tlvLen = tlv.getLength();
      // Example: with end 40, a TLV of length 12 at offset 0 passes (12 <= 36) and moves offset to
      // 16; a TLV of length 20 there passes (20 <= 20) and ends the loop at 40.
      Preconditions.checkState(tlvLen >= 0 && tlvLen <= end - offset - 4,
          "TLV length exceeds extension data about v1tlv= ", tlv.getTag());
      // 4-byte TLV header (tag + length) plus the value
      offset += 4 + tlvLen;

      short key = tlv.getTag();
      if (!tlvMap.containsKey(key))
        tlvMap.put(key, new ArrayList<>());
      tlvMap.get(key).add(tlv);
    }

  }

  /**
   * Returns the first TLV seen with this tag and throws IllegalStateException when none was
   * parsed, whereas getTlvList returns null.
   */
  protected Tlv getTlv(short tag) {
    List<Tlv> tlvList = tlvMap.get(tag);

    Preconditions.checkState(tlvList != null, "tlvMap is EMPTY about v1tlv= ", tag);

    return tlvList.get(0);
  }

  protected byte[] getOriginalEncoded() {
    return originalEncoded;
  }

  protected List<Tlv> getTlvList(short tag) {
    return tlvMap.get(tag);
  }

  protected Map getTlvMap() {
    return tlvMap;
  }

  protected boolean hasTlv(short tag) {
    return tlvMap.containsKey(tag);
  }


}
