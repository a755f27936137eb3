package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * This class implements ContextData object.
 */
public class ContextData
    implements Message
{
    /**
     * Builder for {@link ContextData}.
     */
    public static final class Builder
        implements Message.Builder
    {
        private final Version version;
        private final String data;

        private Builder(Version version, String data)
        {
            this.version = version;
            this.data = data;
        }

        @Override
        public ContextData build()
        {
            // Validated before returning, so a missing version or empty data fails at build time.
            ContextData o = new ContextData(this);
            o.validate();
            return o;
        }
    }

    /**
     * version
     * <p>
     * REQUIRED
     */
    private final Version version;

    /**
     * data
     * <p>
     * REQUIRED
     */
    private final String data;

    /**
     * Deserialize JSON string and create {@link ContextData} object.
     *
     * @param json
     *            JSON string
     * @return {@link ContextData} object
     * @throws IllegalArgumentException
     *             the string is not valid JSON ContextData string.
     */
    public static ContextData fromJson(String json)
    {
        ContextData o;
        try {
            // Parse failures caught below are all rethrown as IllegalArgumentException.
            o = GsonHelper.fromJson(json, ContextData.class);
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
        // Parsed objects skip the builder, so they are validated here.
        o.validate();
        return o;
    }

    @Override
    public void validate()
    {
        // The null checks come first, so the isEmpty() and version.validate() calls below never
        // see null.
        Preconditions.checkState(version != null, "version is NULL");
        Preconditions.checkState(data != null, "data is NULL");
        Preconditions.checkState(!data.isEmpty(), "data is EMPTY");

        // A nested invalid Version makes this ContextData invalid too.
        version.validate();
    }

    private ContextData(Builder builder)
    {
        version = builder.version;
        data = builder.data;
    }

    /**
     * Create {@link Builder}.
     *
     * @param version
     *            {@link Version}
     * @param data
     *            context data string
     * @return {@link Builder} object
     */
    public static Builder newBuilder(Version version, String data)
    {
        return new Builder(version, data);
    }

    /**
     * Get context data.
     *
     * @return context data
     */
    public String getData()
    {
        return data;
    }

    /**
     * Get {@link Version} of context data.
     *
     * @return {@link Version}
     */
    public Version getVersion()
    {
        return version;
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
        sb.append("ContextData{");
        sb.append("version=").append(version);
        sb.append(", data='").append(data).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
