/*
 * Builds one little-endian TLV in a fixed 8192-byte buffer. The tag goes at offset 0, offset 2 is
 * kept for the length, and the put methods append the value. encode() writes the length into the
 * kept slot and returns the bytes written so far. Writes beyond capacity throw
 * BufferOverflowException.
 */
package com.zennelor.nexsign.spec.uaf.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class TlvEncoder {

  private final ByteBuffer buffer;

  private TlvEncoder(short tag) {
    buffer = ByteBuffer
        .allocate(8192)
        .order(ByteOrder.LITTLE_ENDIAN);
    buffer.putShort(tag);
    // leave room for the length, written in encode()
    ((Buffer) buffer).position(4);
  }

  public byte[] encode() {
    // After putUint16 and putUint32 the position is 10, so len is 6. The absolute putShort leaves
    // the position unchanged, so further puts and a repeated encode() still work.
    short len = (short) (buffer.position() - 4);
    buffer.putShort(2, len);
    return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
  }

  public static TlvEncoder newEncoder(short tag) {
    return new TlvEncoder(tag);
  }

  public TlvEncoder putByte(byte value) {
    buffer.put(value);
    return this;
  }

  public TlvEncoder putBytes(byte[] value) {
    buffer.put(value);
    return this;
  }

  public TlvEncoder putUint16(short value) {
    buffer.putShort(value);
    return this;
  }

  public TlvEncoder putUint32(int value) {
    buffer.putInt(value);
    return this;
  }

  public TlvEncoder putValue(byte[] value) {
    buffer.put(value);
    return this;
  }
}
