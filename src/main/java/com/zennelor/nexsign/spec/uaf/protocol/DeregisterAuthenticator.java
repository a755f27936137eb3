package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * A full key identifier for Authenticator to be deregistered.
 */
public class DeregisterAuthenticator implements Message {
    /**
     * These fields are not checked by validate(), so they may be null when built through the
     * builder.
     */
    private final String aaid;
    private final String keyID;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static DeregisterAuthenticator fromJson(String json) {
        DeregisterAuthenticator deregisterAuthenticator;
        try {
            // The result is parsed without any field checks, because validate() is empty for this
            // class.
            deregisterAuthenticator = GsonHelper.fromJson(json, DeregisterAuthenticator.class);
            Preconditions.checkArgument(deregisterAuthenticator != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        deregisterAuthenticator.validate();
        return deregisterAuthenticator;
    }

    @Override
    public boolean equals(Object o) {
        // This compares exact classes rather than using instanceof, so a subclass instance is
        // never equal to this type.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeregisterAuthenticator that = (DeregisterAuthenticator) o;

        // This throws NullPointerException if aaid or keyID is null, because nothing prevents null
        // fields.
        if (!aaid.equals(that.aaid)) return false;
        return keyID.equals(that.keyID);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals() so that equal objects hash alike. It also throws
        // on a null field.
        int result = aaid.hashCode();
        result = 31 * result + keyID.hashCode();
        return result;
    }

    /**
     * Validate message.
     */
    @Override
    public void validate() {}

    private DeregisterAuthenticator(Builder builder) {
        this.aaid = builder.aaid;
        this.keyID = builder.keyID;
    }

    /**
     * Creates a builder used to create instances of this class.
     *
     * @return A builder.
     */
    public static Builder newBuilder(String aaid, String keyID) {
        return new Builder(aaid, keyID);
    }

    /**
     * @return aaid
     */
    public String getAaid() {
        return aaid;
    }

    /**
     * @return keyID
     */
    public String getKeyID() {
        return keyID;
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
        return "DeregisterAuthenticator{"
                + "aaid='"
                + aaid
                + '\''
                + ", keyID='"
                + keyID
                + '\''
                + '}';
    }

    public static final class Builder implements Message.Builder {
        private final String aaid;
        private final String keyID;

        private Builder(String aaid, String keyID) {
            this.aaid = aaid;
            this.keyID = keyID;
        }

        /**
         * Constructs a DeregisterAuthenticator instance from builder data members.
         *
         * @return A DeregisterAuthenticator instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public DeregisterAuthenticator build() {
            DeregisterAuthenticator obj = new DeregisterAuthenticator(this);
            obj.validate();
            return obj;
        }
    }
}
