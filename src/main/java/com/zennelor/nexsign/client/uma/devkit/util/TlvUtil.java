/*
 * Builds one TLV item per call through TlvEncoder, with one overload for each kind of value.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/**
 * One UAF TLV item: 2-byte tag, 2-byte length, value, little-endian.
 */
final class TlvUtil {

    private TlvUtil() {
    }

    /**
     * The int tag is cast to short, so only its low 16 bits survive; for example, 0x12E01 becomes
     * tag 0x2E01.
     */
    static byte[] getTlv(int tag, short value) {
        return TlvEncoder.newEncoder((short) tag).putUint16(value).encode();
    }

    static byte[] getTlv(int tag, int value) {
        return TlvEncoder.newEncoder((short) tag).putUint32(value).encode();
    }

    static byte[] getTlv(int tag, byte[] value) {
        return TlvEncoder.newEncoder((short) tag).putValue(value).encode();
    }
}
