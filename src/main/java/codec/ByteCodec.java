package codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Text of the seal exchange as bytes and back (UTF-8): the server id, the allowed ids, the client
 * info sealed into a request and the server info unsealed from its response are plain text, as the
 * UMA calls pass and read them (a JSON body in, a JSON body out).
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static String encode(byte[] bytes) {
        // Malformed UTF-8 is replaced, not rejected, by this String constructor.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] decode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Drops the sign byte (a leading 0x00) that BigInteger.toByteArray() puts before a set top bit. */
    public static byte[] stripLeadingZero(byte[] bytes) {
        // Example: {0x00, 0x80} becomes {0x80}. A lone zero byte is kept, so the value zero still
        // has one byte.
        return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }
}
