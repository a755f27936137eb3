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
 * This class implements Context object.
 */
public class Context
    implements Message
{
    /**
     * Builder for {@link Context}.
     */
    public static final class Builder
        implements Message.Builder
    {
        private List<OxygenContext> o2Context;
        private final String rpContext;

        private Builder(List<OxygenContext> o2Context, String rpContext)
        {
            // A null list leaves o2Context unset; otherwise it is copied, isolating the context
            // from the caller's list.
            if (o2Context != null) {
                this.o2Context = new ArrayList<OxygenContext>(o2Context);
            }
            this.rpContext = rpContext;
        }

        @Override
        public Context build()
        {
            // Validated before returning, so an invalid context never leaves the builder.
            Context o = new Context(this);
            o.validate();
            return o;
        }
    }

    /**
     * O2Context
     * <p>
     * OPTIONAL
     */
    private final List<OxygenContext> o2Context;

    /**
     * rpContext
     * <p>
     * OPTIONAL
     */
    private final String rpContext;

    /**
     * Deserialize JSON string and create {@link Context} object.
     *
     * @param json
     *            JSON string
     * @return {@link Context} object
     * @throws IllegalArgumentException
     *             the string is not valid JSON Context string.
     */
    public static Context fromJson(String json)
    {
        Context o;
        try {
            // Any of the parse failures caught below becomes IllegalArgumentException.
            o = GsonHelper.getGson().fromJson(json, Context.class);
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
        // Parsed objects are checked with the same rules the builder enforces.
        o.validate();
        return o;
    }

    /**
     * Get list of {@link OxygenContext}.
     *
     * @return list of OxygenContext,
     *         or {@code null} if this Context does not set o2Context field.
     */
    public List<OxygenContext> getO2ContextList()
    {
        // An unset list stays null rather than becoming empty.
        return o2Context != null ? ImmutableList.copyOf(o2Context) : null;
    }

    @Override
    public void validate()
    {
        // At least one of the two must be present; both may be.
        Preconditions.checkState(o2Context != null || rpContext != null, "o2Context and rpContext is NULL");

        if (o2Context != null) {
            // An empty list is rejected, so the field must be omitted instead. Each element must
            // be non-null and valid itself.
            Preconditions.checkState(!o2Context.isEmpty(), "o2Context is EMPTY");

            for (OxygenContext oc : o2Context) {
                Preconditions.checkState(oc != null, "o2Context has NULL");
                oc.validate();
            }
        }

        if (rpContext != null) {
            // rpContext must be non-empty and must parse as RpContext JSON; a parse failure
            // surfaces from validate().
            Preconditions.checkState(!rpContext.isEmpty(), "rpContext is EMPTY");
            // parsed only to check that rpContext is a valid RpContext
            RpContext.fromJson(rpContext);
        }
    }

    private Context(Builder builder)
    {
        o2Context = builder.o2Context;
        rpContext = builder.rpContext;
    }

    /**
     * Create {@link Builder}.
     *
     * @param o2Context
     *            list of {@link OxygenContext}
     * @param rpContext
     *            RP context string
     * @return {@link Builder} object
     */
    public static Builder newBuilder(List<OxygenContext> o2Context, String rpContext)
    {
        return new Builder(o2Context, rpContext);
    }

    /**
     * Get RP Context.
     *
     * @return string, or {@code null} if not set.
     */
    public String getRpContext()
    {
        return rpContext;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Context{");
        sb.append("o2Context=").append(o2Context);
        sb.append(", rpContext='").append(rpContext).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
