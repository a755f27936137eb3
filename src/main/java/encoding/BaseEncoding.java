package encoding;

/**
 * The app's base64 codecs, over Guava's BaseEncoding (which can't be subclassed). getInstance() is
 * base64url with padding, the form of UAF challenges, assertions and key ids; omitPadding() gives
 * the unpadded form in which the ASM stores and matches key ids.
 */
public class BaseEncoding {

    private final com.google.common.io.BaseEncoding encoding;

    protected BaseEncoding(com.google.common.io.BaseEncoding encoding) {
        this.encoding = encoding;
    }

    /**
     * Standard alphabet with '+' and '/', unlike the base64url codec that getInstance gives.
     */
    public static BaseEncoding base64() {
        return new BaseEncoding(com.google.common.io.BaseEncoding.base64());
    }

    public static BaseEncoding base64Url() {
        return new BaseEncoding(com.google.common.io.BaseEncoding.base64Url());
    }

    public static BaseEncoding getInstance() {
        return base64Url();
    }

    /**
     * Returns a new codec and leaves this one padded. For example, 32 bytes encode to 44
     * characters ending in one '=', or 43 without it.
     */
    public BaseEncoding omitPadding() {
        return new BaseEncoding(encoding.omitPadding());
    }

    public String encode(byte[] bytes) {
        return encoding.encode(bytes);
    }

    /** Throws IllegalArgumentException for text that is not in this encoding. */
    public byte[] decode(CharSequence chars) {
        return encoding.decode(chars);
    }
}
