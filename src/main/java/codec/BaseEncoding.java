package codec;

/**
 * The authenticator's name for the UAF codec, encoding.BaseEncoding.getInstance() (base64url with
 * padding). User ids, app ids and key ids made here are matched with the ones made there, so
 * base64() is this same codec.
 */
public final class BaseEncoding extends encoding.BaseEncoding {

    private static final BaseEncoding INSTANCE = new BaseEncoding();

    private BaseEncoding() {
        // Guava's base64Url keeps '=' padding. Changing the codec would make new ids differ from
        // ones already made.
        super(com.google.common.io.BaseEncoding.base64Url());
    }

    public static BaseEncoding getInstance() {
        return INSTANCE;
    }

    public static BaseEncoding base64() {
        return INSTANCE;
    }

    /**
     * Returns itself, so callers written for getEncoder() get the same codec.
     */
    public BaseEncoding getEncoder() {
        return this;
    }
}
