package com.zennelor.nexsign.spec.uaf.transport;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * This class implements Token object.
 */
public class Token
    implements Message
{
    /**
     * Builder for {@link Token}.
     */
    public static final class Builder
        implements Message.Builder
    {
        private final String type;
        private final String value;

        private Builder(String type, String value)
        {
            this.type = type;
            this.value = value;
        }

        @Override
        public Token build()
        {
            // Validated before returning, so build() throws IllegalStateException on a bad type or
            // value.
            Token o = new Token(this);
            o.validate();
            return o;
        }
    }

    /**
     * type
     * <p>
     * REQUIRED
     */
    private final String type;

    /**
     * value
     * <p>
     * REQUIRED
     */
    private final String value;

    /**
     * Deserialize JSON string and create {@link Token} object.
     *
     * @param json
     *            JSON string
     * @return {@link Token} object
     * @throws IllegalArgumentException
     *             the string is not valid JSON Token string.
     */
    public static Token fromJson(String json)
    {
        Token o;
        try {
            // Every parse failure caught below is turned into IllegalArgumentException.
            o = GsonHelper.fromJson(json, Token.class);
        }
        catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
        catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // We checked null here.
        Preconditions.checkArgument(o != null, "gson.fromJson() return NULL");
        // Parsed objects skip the builder, so they are validated here as well.
        o.validate();
        return o;
    }

    @Override
    public void validate()
    {
        Preconditions.checkState(type != null, "type is NULL.");
        // The type must be a registered TokenType; null is checked first so this test never sees
        // null.
        Preconditions.checkState(TokenType.contains(type), "type is invalid(" + type + ")");
        Preconditions.checkState(value != null, "value is NULL.");
        // An empty value is rejected the same way as a missing one.
        Preconditions.checkState(!value.isEmpty(), "value is EMPTY.");
    }

    private Token(Builder builder)
    {
        type = builder.type;
        value = builder.value;
    }

    /**
     * Create {@link Builder}.
     *
     * @param type token type string
     * @param value token value
     * @return {@link Builder} object
     */
    public static Builder newBuilder(String type, String value)
    {
        return new Builder(type, value);
    }

    /**
     * Get type.
     *
     * @return token type string
     */
    public String getType()
    {
        return type;
    }

    /**
     * Get value.
     *
     * @return token string value
     */
    public String getValue()
    {
        return value;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Token{");
        sb.append("type='").append(type).append('\'');
        sb.append(", value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
