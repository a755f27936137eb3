/*
 * Encodes PNG display characteristics as one TLV element: width and height, then five single-byte
 * fields, then an optional palette. Every scalar field must be non-null when encode runs. Only the
 * palette may be absent, in which case the value ends after the interlace byte.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagTcDisplayPngCharacteristics {

    private static final short TAG = 0x280B;

    private final Byte mBitDepth;
    private final Byte mColourType;
    private final Byte mCompression;
    private final Byte mFilter;
    private final Integer mHeight;
    private final Byte mInterlace;
    private final byte[] mPlte;
    private final Integer mWidth;

    public TagTcDisplayPngCharacteristics(Byte bitDepth, Byte colourType, Byte compression,
            Byte filter,
            Integer height, Byte interlace, byte[] plte, Integer width) {
        mBitDepth = bitDepth;
        mColourType = colourType;
        mCompression = compression;
        mFilter = filter;
        mHeight = height;
        mInterlace = interlace;
        mPlte = plte;
        mWidth = width;
    }

    public byte[] encode() {
        // A missing field throws NullPointerException with that field's message, so nothing is
        // written for incomplete input.
        Preconditions.checkNotNull(mWidth, "mWidth is INVALID");
        Preconditions.checkNotNull(mHeight, "mHeight is INVALID");
        Preconditions.checkNotNull(mBitDepth, "mBitDepth is INVALID");
        Preconditions.checkNotNull(mColourType, "mColourType is INVALID");
        Preconditions.checkNotNull(mCompression, "mCompression is INVALID");
        Preconditions.checkNotNull(mFilter, "mFilter is INVALID");
        Preconditions.checkNotNull(mInterlace, "mInterlace is INVALID");

        // The encoder is held in a variable instead of a single chain so that the palette can be
        // added conditionally.
        TlvEncoder encoder = TlvEncoder.newEncoder(TAG);
        // Width and height go first through putUint32, then bit depth, colour type, compression,
        // filter and interlace as single bytes. This call order is the layout of the value.
        encoder.putUint32(mWidth);
        encoder.putUint32(mHeight);
        encoder.putByte(mBitDepth);
        encoder.putByte(mColourType);
        encoder.putByte(mCompression);
        encoder.putByte(mFilter);
        encoder.putByte(mInterlace);
        // With a null palette the value has no trailing bytes. An empty array still goes through
        // putValue.
        if (mPlte != null) {
            encoder.putValue(mPlte);
        }

        return encoder.encode();
    }
}
