package ui;

/**
 * The seal's cipher: AES-128 in CBC mode. The key and then the IV are cut from the front of the key
 * material (a blinding factor, or the SHA-256 of the exchange's values).
 */
final class Constants {
    static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final int KEY_LENGTH = 16;
    /**
     * The key plus the IV is 16 + 16 = 32 bytes, exactly one SHA-256 digest.
     */
    static final int IV_LENGTH = 16;

    private Constants() {
    }
}
