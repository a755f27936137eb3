package util;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

/**
 * The user id as the FIDO servers know it: UTF-8 in unpadded base64url, so that it fits a URL
 * path or query as it is.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String encode(String text) {
        // Example: "ab" is bytes 61 62, which encode as "YWI" with no trailing '='.
        return BaseEncoding.base64Url().omitPadding().encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Throws IllegalArgumentException for text that encode did not make. */
    public static String decode(String text) {
        // Only the URL-safe alphabet is accepted, so text containing '+' or '/' fails.
        return new String(BaseEncoding.base64Url().omitPadding().decode(text), StandardCharsets.UTF_8);
    }
}
