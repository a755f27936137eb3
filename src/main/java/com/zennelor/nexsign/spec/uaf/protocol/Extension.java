package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * Extension with an id, base64url encoded data and a fail_if_unknown flag.
 */
public class Extension implements Message {
    private final String id;
    private final String data;
    /**
     * This is a boxed Boolean so that a missing JSON field arrives as null and is caught by
     * validate().
     */
    private final Boolean fail_if_unknown;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static Extension fromJson(String json) {
        Extension extension;
        try {
            // Gson can leave fail_if_unknown null when the field is absent, which a primitive
            // field could not show.
            extension = GsonHelper.fromJson(json, Extension.class);
            Preconditions.checkArgument(extension != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        extension.validate();
        return extension;
    }

    /**
     * Validate message.
     *
     * @throws IllegalStateException If the message is invalid.
     */
    @Override
    public void validate() {
        Preconditions.checkState(id != null, "id is NULL");
        Preconditions.checkState(!id.isEmpty(), "id is EMPTY");
        // The id must be 1 to 32 characters long. The emptiness check above already covers the
        // lower bound with its own message.
        Preconditions.checkState(Range.closed(1, 32).contains(id.length()), "Length of id is invalid(cur:%s, max:32)", id.length());

        // Unlike the id, data may be an empty string, because only null and a bad base64url
        // encoding are rejected.
        Preconditions.checkState(data != null, "data is NULL");
        try {
            BaseEncoding.base64Url().decode(data);
        } catch (IllegalArgumentException exception) {
            throw new IllegalStateException("data is NOT encoded as base64url");
        }

        // This check only matters for instances built by Gson, because the builder always passes a
        // primitive boolean.
        Preconditions.checkState(fail_if_unknown != null, "fail_if_unknown is NULL");
    }

    private Extension(Builder builder) {
        this.id = builder.id;
        this.data = builder.data;
        this.fail_if_unknown = builder.fail_if_unknown;
    }

    /**
     * Creates a builder used to create instances of this class. <br>
     * {@code id} must be initialized. <br>
     * {@code data} must be initialized. <br>
     *
     * @param id            A id.
     * @param data          A data.
     * @param failIfUnknown A fail_if_unknown.
     * @return A builder.
     */
    public static Builder newBuilder(String id, String data, boolean failIfUnknown) {
        return new Builder(id, data, failIfUnknown);
    }

    /**
     * @return data
     */
    public String getData() {
        return data;
    }

    /**
     * @return fail_if_unknown
     */
    public boolean getFailIfUnknown() {
        // Auto-unboxing would throw NullPointerException on a null value, but validate() prevents
        // that for any instance built or parsed through this class.
        return fail_if_unknown;
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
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
        return "Extension{"
                + "id='"
                + id
                + '\''
                + ", data='"
                + data
                + '\''
                + ", fail_if_unknown="
                + fail_if_unknown
                + '}';
    }

    /** This class use to create an instance of the Extension class. */
    @SuppressWarnings("HiddenField")
    public static final class Builder implements Message.Builder {
        private final String id;
        private final String data;
        private final Boolean fail_if_unknown;

        private Builder(String id, String data, boolean failIfUnknown) {
            this.id = id;
            this.data = data;
            // Autoboxing the primitive parameter means a builder-made instance never has a null
            // flag.
            this.fail_if_unknown = failIfUnknown;
        }

        /**
         * Constructs a Extension instance from builder data members.
         *
         * @return A Extension instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public Extension build() {
            Extension obj = new Extension(this);
            obj.validate();
            return obj;
        }
    }
}
