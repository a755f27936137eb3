package com.zennelor.nexsign.client.uaf.authenticator.tag;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * TLV encoder.
 */
public final class TlvEncoder {
    /** ByteBuffer. */
    private final ByteBuffer buffer;

    /**
     * Layout is a 2-byte tag, then a 2-byte length, then the value, all little-endian. The fixed
     * 8192-byte buffer throws BufferOverflowException when exceeded.
     */
    private TlvEncoder( short tag ) {
        buffer = ByteBuffer.allocate(8192);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // write the tag and skip the length field, it is assigned in encode
        buffer.putShort(tag);
        ((Buffer) buffer).position(4);
    }

    /**
     * Get new encoder.
     */
    public static TlvEncoder newEncoder( short tag ) {
        return new TlvEncoder(tag);
    }

    /**
     * Append a byte.
     */
    public TlvEncoder putByte( final byte value ) {
        buffer.put(value);
        return this;
    }

    /**
     * Concatenate an UInt16 format of integer as data length and data values.
     */
    public TlvEncoder putBytes( final byte[] value ) {
        // The length is cast to 16 bits, so arrays longer than 65535 bytes get a wrapped length.
        buffer.putShort( (short) value.length );
        buffer.put( value );
        return this;
    }

    /**
     * Append a short.
     */
    public TlvEncoder putUint16( final short value ) {
        buffer.putShort(value);
        return this;
    }

    /**
     * Append an int.
     */
    public TlvEncoder putUint32( final int value ) {
        buffer.putInt(value);
        return this;
    }

    /**
     * Concatenate a byte array as data values.
     */
    public TlvEncoder putValue( final byte[] value ) {
        buffer.put( value );
        return this;
    }

    /** Create TLV encoded binary and return it. */
    public byte[] encode() {
        // assign tag length to encoded value
        final short tagValueLength = (short) (buffer.position() - 4);
        buffer.putShort(2, tagValueLength);

        // Only the written bytes are copied out. The encoder can still be appended to afterward,
        // and calling encode again rewrites the length.
        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }
}
