package xi;

import java.util.Base64;

/**
 * Base64 text of the binary seal messages.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] bytes, boolean urlSafe) {
        // URL-safe output cannot be read back by decode, which takes only the standard alphabet.
        return (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(bytes);
    }

    /** Text that is not Base64 fails with NegativeArraySizeException, which the messages report as DecodeException. */
    public static byte[] decode(String text) {
        try {
            // trim() drops surrounding whitespace such as a trailing newline; whitespace inside
            // the text still fails.
            return Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new NegativeArraySizeException(e.getMessage());
        }
    }
}
