/*
 * Models an ASM request: a request type, an optional ASM version, an optional authenticator index,
 * a type-specific args object and an optional extension list. fromJson parses in two passes.
 * GsonHelper first reads the whole text into a loosely typed instance, then the raw JSON is parsed
 * again to cut out "args", which is handed to RegisterIn, AuthenticateIn or DeregisterIn according
 * to requestType. The result is rebuilt through the Builder, so build() runs validate(), which
 * also checks that args is of the class matching requestType.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.gson.JsonParser;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

/**
 * ASMRequest dictionary
 *
 * <pre> {@code
 *  dictionary ASMRequest
 *  {
 *      DOMString              requestType;
 *      Version                asmVersion;
 *      Int16                  authenticatorIndex;
 *      Object                 args;
 *      Extension []           exts;
 *  } ;
 * } </pre>
 *
 */
public class AsmRequest implements Message
{
    public static AsmRequest fromJson(String json)
    { // This method will reduce performance, because of JSON Parsing
        final AsmRequest res;
        final boolean isInited;
        try
        {
            res = GsonHelper.fromJson(json, AsmRequest.class);
            isInited = (res != null);
        }
        catch (JsonSyntaxException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (NullPointerException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (JsonIOException e)
        {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(isInited, "gson.fromJson() return NULL");

        // Only the plainly typed fields are carried over from the first-pass object. Its args was
        // deserialized into a generic Object and is replaced below by a typed inner message.
        Builder builder = AsmRequest
                .newBuilder(res.getRequestType())
                .setAsmVersion(res.getAsmVersion())
                .setAuthenticatorIndex(res.getAuthenticatorIndex())
                .setExtensionList(res.getExtensionList());

        try
        {
            if (res.getArgs() != null)
            {
                // Re-parse the raw JSON to get the "args" object as JSON text
                JsonParser parser = new JsonParser();

                // The full input is parsed a second time and the "args" member is turned back into
                // JSON text. get("args") is non-null here because the first pass found a non-null
                // args, and a non-object top level makes getAsJsonObject throw
                // IllegalStateException.
                String jsonObj = parser.parse(json).getAsJsonObject().get("args").toString();

                String type = res.getRequestType();
                Preconditions.checkState(type != null, "requestType is NOT initialized");

                Message inner = null;
                // The match is exact and case-sensitive, so for example "register" falls to the
                // else branch. IllegalArgumentException from the inner fromJson calls is not among
                // the caught types below and passes through unchanged, while an
                // IllegalStateException raised inside them is wrapped.
                if ("Register".equals(type))
                {
                    inner = RegisterIn.fromJson(jsonObj);
                }
                else if ("Authenticate".equals(type))
                {
                    inner = AuthenticateIn.fromJson(jsonObj);
                }
                else if ("Deregister".equals(type))
                {
                    inner = DeregisterIn.fromJson(jsonObj);
                }
                else
                    throw new IllegalStateException("Unsupported RequestType");

                builder.setArgs(inner);
            }
        }
        catch (ClassCastException e)
        {
            throw new IllegalStateException(e);
        }
        catch (JsonParseException e)
        {
            throw new IllegalStateException(e);
        }
        catch (IllegalStateException e)
        {
            // Rethrowing wraps the original IllegalStateException as the cause, so a cast, JSON
            // parse or state failure in this block reaches the caller as one outer
            // IllegalStateException.
            throw new IllegalStateException(e);
        }

        // build() validates the rebuilt request, so a request without args passes without any
        // type-specific check.
        return builder.build();
    }

    @Override
    public void validate()
    {
        // "requestType" MUST be present, and MUST be one of the values in the Request registry
        Preconditions.checkState(requestType != null, "requestType is NULL");
        // Membership in the Request registry is checked before args, so an unknown type fails here
        // even when args is null.
        Preconditions.checkState(Request.contains(requestType),
                "requestType is invalid. %s is not supported in Request", requestType);

        if (asmVersion != null)
            asmVersion.validate();

        if (authenticatorIndex != null)
            Preconditions.checkState(TypeValidator.isUnsignedShort(authenticatorIndex), "authenticatorIndex is invalid value(cur:%d)", authenticatorIndex);

        // "args" is inner structure
        if (args != null)
        {
            // args must be an instance of the class paired with requestType. A mismatch, such as a
            // DeregisterIn under "Register", ends in the ClassCastException handler with a fixed
            // message and no cause. A registry type other than these three is rejected whenever
            // args is set.
            try
            {
                if ("Register".equals(requestType))
                {
                    RegisterIn obj = (RegisterIn) args;
                    obj.validate();
                }
                else if ("Authenticate".equals(requestType))
                {
                    AuthenticateIn obj = (AuthenticateIn) args;
                    obj.validate();
                }
                else if ("Deregister".equals(requestType))
                {
                    DeregisterIn obj = (DeregisterIn) args;
                    obj.validate();
                }
                else
                    throw new IllegalStateException("Unsupported RequestType");
            }
            catch (ClassCastException e)
            {
                throw new IllegalStateException("ClassCastException is occurred for casting of args");
            }
        }

        if (exts != null)
        {
            // Unlike AsmResponse, a present extension list must not be empty; null means no
            // extensions.
            Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");
            for (Extension elem : exts)
            {
                Preconditions.checkState(elem != null, "exts has NULL");
                elem.validate();
            }
        }
    }

    public static Builder newBuilder(String requestType)
    {
        return new Builder(requestType);
    }

    private final String requestType;
    private final Version asmVersion;
    private final Short authenticatorIndex;
    private final Object args;
    private final List<Extension> exts;

    public List<Extension> getExtensionList()
    {
        if (exts == null)
            return null;

        // Wraps the list with ImmutableList.copyOf instead of handing out the field, and keeps null distinct from
        // empty.
        return com.google.common.collect.ImmutableList.copyOf(exts);
    }

    private AsmRequest(Builder builder)
    {
        this.requestType = builder.requestType;
        this.asmVersion = builder.asmVersion;
        this.authenticatorIndex = builder.authenticatorIndex;
        this.args = builder.args;
        this.exts = builder.exts;
    }

    public static final class Builder implements Message.Builder
    {
        private final String requestType;
        private Version asmVersion;
        private Short authenticatorIndex;
        private Object args;
        private List<Extension> exts;

        private Builder(String requestType)
        {
            this.requestType = requestType;
        }

        @Override
        public AsmRequest build()
        {
            AsmRequest result = new AsmRequest(this);
            result.validate();
            return result;
        }

        /**
         * args is stored as Object, and validate() later casts it back to the class that
         * requestType names.
         */
        public Builder setArgs(Message args)
        {
            this.args = args;
            return this;
        }

        public AsmRequest.Builder setAsmVersion(Version asmVersion)
        {
            this.asmVersion = asmVersion;
            return this;
        }

        public AsmRequest.Builder setAuthenticatorIndex(Short authenticatorIndex)
        {
            this.authenticatorIndex = authenticatorIndex;
            return this;
        }

        /**
         * A null argument is ignored, so an extension list set by an earlier call stays in place;
         * a non-null list is copied.
         */
        public AsmRequest.Builder setExtensionList(List<Extension> exts)
        {
            if(exts != null)
                this.exts = new ArrayList<Extension>(exts);
            return this;
        }
    }

    public Object getArgs()
    {
        return args;
    }

    /**
     * ASM Version
     */
    public Version getAsmVersion()
    {
        return asmVersion;
    }

    /**
     * index of the authenticator
     */
    public Short getAuthenticatorIndex()
    {
        return authenticatorIndex;
    }

    public String getRequestType()
    {
        return requestType;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "AsmRequest{" +
                "requestType='" + requestType + '\'' +
                ", asmVersion=" + asmVersion +
                ", authenticatorIndex=" + authenticatorIndex +
                ", args=" + args +
                ", exts=" + exts +
                '}';
    }
}
