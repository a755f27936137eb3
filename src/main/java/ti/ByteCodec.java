package ti;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bytes for the seal's ciphers: UTF-8 text and the SHA-256 hash from which a shared key and IV are
 * cut.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] hash(byte[] bytes) {
        try {
            // Returns 32 bytes, enough for the 16-byte key followed by the 16-byte IV.
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
