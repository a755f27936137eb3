package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/** JSON Web Key with kty, crv and 32-byte x and y coordinates. */
public class JwkKey implements Message {
    /**
     * The values of kty and crv are not restricted here, only required to be non-empty. The x and
     * y coordinates must decode to exactly 32 bytes.
     */
    private final String kty;
    private final String crv;
    private final String x;
    private final String y;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static JwkKey fromJson(String json) {
        JwkKey jwkKey;
        try {
            jwkKey = GsonHelper.fromJson(json, JwkKey.class);
            Preconditions.checkArgument(jwkKey != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        jwkKey.validate();
        return jwkKey;
    }

    /**
     * Validate message.
     *
     * @throws IllegalStateException If the message is invalid.
     */
    @Override
    public void validate() {
        Preconditions.checkState(kty != null, "kty is NULL");
        Preconditions.checkState(!kty.isEmpty(), "kty is EMPTY");

        Preconditions.checkState(crv != null, "crv is NULL");
        Preconditions.checkState(!crv.isEmpty(), "crv is EMPTY");

        Preconditions.checkState(x != null, "x is NULL");
        Preconditions.checkState(!x.isEmpty(), "x is EMPTY");
        try {
            // This must decode to exactly 32 bytes. Without padding that is 43 base64url
            // characters, since 32 bytes is 256 bits and 256 / 6 is about 42.7.
            byte[] rawX = BaseEncoding.base64Url().decode(x);
            // The checkState call sits inside the try block, but it throws IllegalStateException,
            // so the catch below does not catch it. Only decode errors are mapped to the encoding
            // message.
            Preconditions.checkState(rawX.length == 32, "Length of raw x isn'tools 32 byte(cur:%s)", rawX.length);
        } catch (IllegalArgumentException exception) {
            throw new IllegalStateException("x is NOT encoded as base64url");
        }

        Preconditions.checkState(y != null, "y is NULL");
        Preconditions.checkState(!y.isEmpty(), "y is EMPTY");
        try {
            // The y coordinate follows the same rule as x, 32 raw bytes independent of the x
            // check.
            byte[] rawY = BaseEncoding.base64Url().decode(y);
            Preconditions.checkState(rawY.length == 32, "Length of raw y isn'tools 32 byte(cur:%s)", rawY.length);
        } catch (IllegalArgumentException exception) {
            throw new IllegalStateException("y is NOT encoded as base64url");
        }
    }

    private JwkKey(Builder builder) {
        this.kty = builder.kty;
        this.crv = builder.crv;
        this.x = builder.x;
        this.y = builder.y;
    }

    /**
     * Creates a builder used to create instances of this class. <br>
     * {@code kty} must be initialized. <br>
     * {@code crv} must be initialized. <br>
     * {@code x} must be initialized. <br>
     * {@code y} must be initialized. <br>
     *
     * @param kty A kty.
     * @param crv A crv.
     * @param x   A x.
     * @param y   A y.
     * @return A builder.
     */
    public static Builder newBuilder(String kty, String crv, String x, String y) {
        return new Builder(kty, crv, x, y);
    }

    /**
     * @return crv
     */
    public String getCrv() {
        return crv;
    }

    /**
     * @return kty
     */
    public String getKty() {
        return kty;
    }

    /**
     * @return x
     */
    public String getX() {
        return x;
    }

    /**
     * @return y
     */
    public String getY() {
        return y;
    }

    /**
     * @return A JSON object of this instance.
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * @return A human readable string of this instance.
     */
    @Override
    public String toString() {
        return "JwkKey{"
                + "kty='"
                + kty
                + '\''
                + ", crv='"
                + crv
                + '\''
                + ", x='"
                + x
                + '\''
                + ", y='"
                + y
                + '\''
                + '}';
    }

    /** This class use to create an instance of the JwkKey class. */
    @SuppressWarnings("HiddenField")
    public static final class Builder implements Message.Builder {
        private final String kty;
        private final String crv;
        private final String x;
        private final String y;

        /**
         * The builder performs no checks. Any null, empty or wrongly sized value is rejected only
         * when build() calls validate().
         */
        private Builder(String kty, String crv, String x, String y) {
            this.kty = kty;
            this.crv = crv;
            this.x = x;
            this.y = y;
        }

        /**
         * Constructs a JwkKey instance from builder data members.
         *
         * @return A JwkKey instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public JwkKey build() {
            JwkKey obj = new JwkKey(this);
            obj.validate();
            return obj;
        }
    }
}
