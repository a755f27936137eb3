/*
 * Parses little-endian TLV structures, each a 2-byte tag, a 2-byte length and then that many value
 * bytes. The constructor reads one TLV from a buffer, keeps a copy of its bytes with the header,
 * and advances the buffer past it. When a tag has bit 0x1000 set, the value is parsed again as
 * child TLVs, grouped by tag in the order they appear. The static newTlv methods wrap a byte array
 * and parse only the first TLV in it.
 */
package com.zennelor.nexsign.spec.uaf.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Preconditions;

public final class Tlv {

  private final short tag;

  private final short length;

  private final byte[] encoded;

  // For Composite TLV
  private final Map<Short, List<Tlv>> childTlvMap;

  private Tlv(ByteBuffer buffer) {
    int startPos = buffer.position();
    // The 4-byte header must be available before reading tag and length.
    Preconditions.checkState(4 <= buffer.remaining(), "Tlv format has invalid length");

    tag = buffer.getShort();
    length = buffer.getShort();
    // The length is a signed short, so a header length above 32767 reads as negative and is
    // rejected. It must also fit in the bytes left.
    Preconditions.checkState(length <= buffer.remaining() && length >= 0,
        "length mismatch. length = " + length + " > remaining = " + buffer.remaining());

    // Positions are absolute indexes into buffer.array(). This holds both for a wrapped input
    // array and for child buffers from getValueBuffer, which share the parent's encoded array
    // starting at index 4.
    int endPos = length + buffer.position();
    encoded = Arrays.copyOfRange(buffer.array(), startPos, endPos);
    ((Buffer) buffer).position(endPos);

    // Must be set before decodeComposite, which fills it.
    childTlvMap = new HashMap<>();

    decodeComposite();
  }

  private void decodeComposite() {
    if (!isComposite()) {
      return;
    }

    ByteBuffer valueBuf = getValueBuffer();
    // Each child consumes its own bytes, so the loop ends once the parent's value is used up. A
    // child whose length runs past the parent's value fails the constructor's length check.
    while (valueBuf.hasRemaining()) {
      Tlv childTlv = new Tlv(valueBuf);
      short childTag = childTlv.getTag();
      // A child with tag 0x3E11 anywhere in the tree makes the whole parse fail.
      Preconditions.checkState(childTag != 0x3E11,
          "The v1tlv is 0x3E11 - fail_if_unknown is true");

      if (!childTlvMap.containsKey(childTag)) {
        childTlvMap.put(childTag, new ArrayList<Tlv>());
      }
      childTlvMap.get(childTag).add(childTlv);
    }

    Preconditions.checkState(!valueBuf.hasRemaining(), "length mismatch. remaining = "
        + valueBuf.remaining());
  }

  public static Tlv newTlv(short expectedTag, byte[] tlvArray) {
    Tlv tlv = newTlv(tlvArray);

    Preconditions.checkState(tlv.getTag() == expectedTag,
        "Invald TLV. decodedTag = " + tlv.getTag() + ", v1tlv = " + expectedTag);

    return tlv;
  }

  public Tlv getChildTlv(short tag) {
    // Returns only the first child with this tag and throws IllegalStateException if there is
    // none. Use getChildTlvList for repeated tags.
    List<Tlv> childTlvList = childTlvMap.get(tag);

    Preconditions.checkState(childTlvList != null, "childTlvMap is EMPTY about v1tlv= ", tag);

    return childTlvList.get(0);
  }

  public static Tlv newTlv(byte[] tlvArray) {
    // Null or empty input is rejected before wrapping. Bytes left after the first TLV are not
    // checked.
    Preconditions.checkState(tlvArray != null && tlvArray.length != 0, "array is NULL or EMPTY.");

    ByteBuffer buffer = ByteBuffer
        .wrap(tlvArray)
        .order(ByteOrder.LITTLE_ENDIAN);

    return new Tlv(buffer);
  }

  public byte[] encode() {
    // Returns the stored array itself, header included, so callers must not modify it.
    return encoded;
  }

  public List<Tlv> getChildTlvList(short tag) {
    // Returns null when no child has this tag.
    return childTlvMap.get(tag);
  }

  public short getLength() {
    return length;
  }

  public short getTag() {
    return tag;
  }

  public byte[] getValue() {
    // Returns a fresh copy of the value bytes only, without the 4-byte header.
    return Arrays.copyOfRange(encoded, 4, 4 + length);
  }

  public ByteBuffer getValueBuffer() {
    // the value starts after the 4-byte tag/length header
    return ByteBuffer
        .wrap(encoded, 4, length)
        .order(ByteOrder.LITTLE_ENDIAN);

  }

  public boolean hasChildTlv(short tag) {
    return childTlvMap.containsKey(tag);
  }

  public boolean isComposite() {
    // Bit 0x1000 of the tag marks a composite TLV whose value holds child TLVs.
    return (tag & 0x1000) != 0;
  }

  public boolean isCritical() {
    return (tag & 0x2000) != 0;
  }
}
