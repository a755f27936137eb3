package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * ChannelBinding represents TLS, end-point binding data. <br>
 * ServerEndPoint is optional field when creating instances. <br>
 * TlsServerCertificate and tlsUnique is optional field when creating instances. <br>
 * CidPubkey is optional field when creating instances. <br>
 */
public class ChannelBinding implements Message {
    /**
     * All four fields are optional, and validate() checks each one only when it is non-null. A
     * null field stays null and passes.
     */
    private final String serverEndPoint;
    private final String tlsServerCertificate;
    private final String tlsUnique;
    private final String cid_pubkey;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static ChannelBinding fromJson(String json) {
        ChannelBinding channelBinding;
        try {
            // Gson fills the final fields by reflection without running the private constructor,
            // so validate() must run afterwards to give the same checks as build().
            channelBinding = GsonHelper.fromJson(json, ChannelBinding.class);
            // A JSON literal "null" or an empty input deserializes to null rather than throwing.
            // This turns that case into an IllegalArgumentException as well.
            Preconditions.checkArgument(channelBinding != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            // Parse failures are reported as IllegalArgumentException, while validation failures
            // below are reported as IllegalStateException. Callers can tell malformed JSON apart
            // from well-formed but invalid content.
            throw new IllegalArgumentException(ex);
        }
        channelBinding.validate();
        return channelBinding;
    }

    /**
     * Validate message.
     *
     * @throws IllegalStateException If the message is invalid.
     */
    @Override
    public void validate() {
        if (serverEndPoint != null) {
            // An empty string is rejected even though base64url decoding would accept it, so a
            // present value must carry at least one byte.
            Preconditions.checkState(!serverEndPoint.isEmpty(), "serverEndPoint is EMPTIED");
            try {
                // The decoded bytes are discarded, because this only checks the encoding. The
                // field keeps the encoded string.
                BaseEncoding.base64Url().decode(serverEndPoint);
            } catch (IllegalArgumentException exception) {
                // Guava reports bad base64 with IllegalArgumentException, which is rethrown as
                // IllegalStateException to match the validate() contract.
                throw new IllegalStateException("serverEndPoint is NOT encoded as base64url");
            }
        }

        if (tlsServerCertificate != null) {
            Preconditions.checkState(!tlsServerCertificate.isEmpty(), "tlsServerCertificate is EMPTIED");
            try {
                BaseEncoding.base64Url().decode(tlsServerCertificate);
            } catch (IllegalArgumentException exception) {
                throw new IllegalStateException("tlsServerCertificate is NOT encoded as base64url");
            }
        }

        if (tlsUnique != null) {
            Preconditions.checkState(!tlsUnique.isEmpty(), "tlsUnique is EMPTIED");
            try {
                BaseEncoding.base64Url().decode(tlsUnique);
            } catch (IllegalArgumentException exception) {
                throw new IllegalStateException("tlsUnique is NOT encoded as base64url");
            }
        }

        // The same present-means-nonempty-base64url rule is applied here as for the other three
        // fields.
        if (cid_pubkey != null) {
            Preconditions.checkState(!cid_pubkey.isEmpty(), "cid_pubkey is EMPTIED");
            try {
                BaseEncoding.base64Url().decode(cid_pubkey);
            } catch (IllegalArgumentException exception) {
                throw new IllegalStateException("cid_pubkey is NOT encoded as base64url");
            }
        }
    }

    /**
     * The builder's fields are copied as they are, with no checks. build() and fromJson() call
     * validate() after construction.
     */
    private ChannelBinding(Builder builder) {
        this.serverEndPoint = builder.serverEndPoint;
        this.tlsServerCertificate = builder.tlsServerCertificate;
        this.tlsUnique = builder.tlsUnique;
        this.cid_pubkey = builder.cid_pubkey;
    }

    /**
     * Creates a builder used to create instances of this class.
     *
     * @return A builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return cid_pubkey
     */
    public String getCidPubkey() {
        return cid_pubkey;
    }

    /**
     * @return serverEndPoint
     */
    public String getServerEndPoint() {
        return serverEndPoint;
    }

    /**
     * @return tlsServerCertificate
     */
    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    /**
     * @return tlsUnique
     */
    public String getTlsUnique() {
        return tlsUnique;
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
        return "TlsData{"
                + "serverEndPoint='"
                + serverEndPoint
                + '\''
                + ", tlsServerCertificate='"
                + tlsServerCertificate
                + '\''
                + ", tlsUnique='"
                + tlsUnique
                + '\''
                + ", cid_pubkey='"
                + cid_pubkey
                + '\''
                + '}';
    }

    /** This class use to create an instance of the ChannelBinding class. */
    @SuppressWarnings("HiddenField")
    public static final class Builder implements Message.Builder {
        private String serverEndPoint;
        private String tlsServerCertificate;
        private String tlsUnique;
        private String cid_pubkey;

        /**
         * Constructs a ChannelBinding instance from builder data members.
         *
         * @return A ChannelBinding instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public ChannelBinding build() {
            // Validation runs on the built object, so an invalid combination of setters fails here
            // and not in the setters.
            ChannelBinding obj = new ChannelBinding(this);
            obj.validate();
            return obj;
        }

        /**
         * Sets the cid_pubkey of the ChannelBinding instance.
         *
         * @param cid_pubkey A cid_pubkey.
         * @return This builder instance.
         */
        public Builder setCidPubkey(String cid_pubkey) {
            this.cid_pubkey = cid_pubkey;
            return this;
        }

        /**
         * Sets the serverEndPoint of the ChannelBinding instance.
         *
         * @param serverEndPoint A serverEndPoint.
         * @return This builder instance.
         */
        public Builder setServerEndPoint(String serverEndPoint) {
            this.serverEndPoint = serverEndPoint;
            return this;
        }

        /**
         * Sets the tlsServerCertificate of the ChannelBinding instance.
         *
         * @param tlsServerCertificate A tlsServerCertificate.
         * @return This builder instance.
         */
        public Builder setTlsServerCertificate(String tlsServerCertificate) {
            this.tlsServerCertificate = tlsServerCertificate;
            return this;
        }

        /**
         * Sets the tlsUnique of the ChannelBinding instance.
         *
         * @param tlsUnique A tlsUnique.
         * @return This builder instance.
         */
        public Builder setTlsUnique(String tlsUnique) {
            this.tlsUnique = tlsUnique;
            return this;
        }
    }
}
