package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * This class implements OxygenContext object.
 */
public class OxygenContext
    implements Message
{
    /**
     * Builder for {@link OxygenContext}.
     */
    public static final class Builder
        implements Message.Builder
    {
        private final String id;
        private List<ContextData> data;

        private Builder(String id, List<ContextData> data)
        {
            this.id = id;
            if (data != null) {
                // A null list is kept as null so that validate() rejects it; otherwise the list is
                // copied away from the caller's.
                this.data = new ArrayList<ContextData>(data);
            }
        }

        @Override
        public OxygenContext build()
        {
            // Validated before returning, so a bad id or empty data fails at build time.
            OxygenContext o = new OxygenContext(this);
            o.validate();
            return o;
        }
    }

    /**
     * id
     * <p>
     * REQUIRED
     */
    private final String id;

    /**
     * data
     * <p>
     * REQUIRED
     */
    private final List<ContextData> data;

    /**
     * Deserialize JSON string and create {@link OxygenContext} object.
     *
     * @param json
     *            JSON string
     * @return {@link OxygenContext} object
     * @throws IllegalArgumentException
     *             the string is not valid JSON O2Context string.
     */
    public static OxygenContext fromJson(String json)
    {
        OxygenContext o;
        try {
            // Parse failures caught below are all rethrown as IllegalArgumentException.
            o = GsonHelper.fromJson(json, OxygenContext.class);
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
        // Both null checks come before the isEmpty() calls below so those calls never see null.
        Preconditions.checkState(id != null, "id is NULL");
        Preconditions.checkState(data != null, "data is NULL");

        Preconditions.checkState(!id.isEmpty(), "id is EMPTY");
        Preconditions.checkState(!data.isEmpty(), "data is EMPTY");

        // The id must be a registered ContextId, not just any non-empty string.
        Preconditions.checkState(ContextId.contains(id), "id is NOT ContextId");

        for (ContextData cd : data) {
            // Null elements are rejected, and every element must also pass its own validation.
            Preconditions.checkState(cd != null, "data has NULL");
            cd.validate();
        }
    }

    private OxygenContext(Builder builder)
    {
        id = builder.id;
        data = builder.data;
    }

    /**
     * Create {@link Builder}.
     *
     * @param id
     *            data type: {@link ContextId}
     * @param data
     *            list of {@link ContextData}
     * @return {@link Builder} object
     */
    public static Builder newBuilder(String id, List<ContextData> data)
    {
        return new Builder(id, data);
    }

    /**
     * Get list of {@link ContextData}.
     *
     * @return list
     */
    public List<ContextData> getDataList()
    {
        // data is non-null in any validated object, so the copy does not need a null guard.
        return ImmutableList.copyOf(data);
    }

    /**
     * Get ID.
     *
     * @return ID string
     */
    public String getId()
    {
        return id;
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
        sb.append("OxygenContext{");
        sb.append("id='").append(id).append('\'');
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
