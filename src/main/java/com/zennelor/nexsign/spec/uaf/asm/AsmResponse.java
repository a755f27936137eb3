/*
 * Models an ASM response: a required status code, optional response data, an optional extension
 * list and an additional integer status field. Instances come from fromJson or from newBuilder
 * followed by build(), and both run validate(). That method requires the status code to be present
 * and listed in StatusCode, and it validates each extension. getResponseData hands the data back
 * as JSON text rather than as an object.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * ASMResponse dictionary
 *
 * <pre>{@code
 *  dictionary ASMResponse
 *  {
 *      Int16                  statusCode;
 *      Object                 responseData;
 *      Extension []           exts;
 *  };
 * }</pre>
 *
 */
public class AsmResponse implements Message
{
    public static AsmResponse fromJson(String jsonObj)
    {
        AsmResponse res;
        final boolean isInited;
        try
        {
            res = GsonHelper.fromJson(jsonObj, AsmResponse.class);
            isInited = (res != null);
        }
        catch (JsonSyntaxException e)
        {
            // Unlike the sibling parsers, this one uses the raw input text as the exception
            // message alongside the cause.
            throw new IllegalArgumentException(jsonObj, e);
        }
        catch (NullPointerException e)
        {
            throw new IllegalArgumentException(jsonObj, e);
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(jsonObj, e);
        }
        catch (JsonIOException e)
        {
            throw new IllegalArgumentException(jsonObj, e);
        }
        Preconditions.checkArgument(isInited, "gson.fromJson() return NULL");
        res.validate();
        return res;
    }

    public List<Extension> getExtensionList()
    {
        if (exts == null)
            return null;

        return ImmutableList.copyOf(exts);
    }

    public String getResponseData()
    {
        String result;
        if (responseData == null)
        {
            result = null;
        }
        else
        {
            // The stored object is serialized again with GsonHelper's Gson instance, so a caller
            // receives JSON text whether the data came from a built Message or from a parsed
            // response.
            result =  GsonHelper.getGson().toJson(responseData);
        }

        return result;
    }

    @Override
    public String toString()
    {
        // The status is printed through StatusCode.stringValueOf rather than as the raw number.
        return "AsmResponse{" +
                ", statusCode=" + StatusCode.stringValueOf(statusCode) +
                ", responseData=" + responseData +
                ", exts=" + exts +
                ", nexsignStatudCode=" + nexsignStatudCode +
                '}';
    }

    @Override
    public void validate()
    {
        // A built response always has a status code because the builder takes a primitive short;
        // only parsed JSON without the field can reach the null branch.
        Preconditions.checkState(statusCode != null, "statusCode is NULL");
        Preconditions.checkState(StatusCode.contains(statusCode), "statusCode is invalid : " + statusCode);

        // Extensions are optional and, unlike in AsmRequest, an empty list is accepted; only null
        // elements and invalid extensions are rejected.
        if (exts != null)
        {
            for (Extension elem : exts)
            {
                Preconditions.checkState(elem != null, "exts has NULL");
                elem.validate();
            }
        }
    }

    public static Builder newBuilder(short statusCode)
    {
        return new Builder(statusCode);
    }

    private final Short statusCode;
    private final Object responseData;
    private final List<Extension> exts;
    /**
     * validate() does not check this field, so any value or null is kept.
     */
    private final Integer nexsignStatudCode;

    private AsmResponse(Builder builder)
    {
        this.statusCode = builder.statusCode;
        this.responseData = builder.responseData;
        this.exts = builder.exts;
        this.nexsignStatudCode = builder.nexsignStatudCode;
    }

    public static final class Builder implements Message.Builder
    {
        private final Short statusCode;
        private Object responseData;
        private List<Extension> exts;
        private Integer nexsignStatudCode;

        private Builder(short statusCode)
        {
            this.statusCode = statusCode;
        }

        @Override
        public AsmResponse build()
        {
            AsmResponse result = new AsmResponse(this);
            result.validate();
            return result;
        }

        public Builder setResponseData(Message responseData)
        {
            this.responseData = responseData;
            return this;
        }

        public AsmResponse.Builder setExtensionList(List<Extension> exts)
        {
            if(exts != null)
                this.exts = new ArrayList<Extension>(exts);
            return this;
        }

        public AsmResponse.Builder setNexsignStatusCode(Integer statusCode)
        {
            this.nexsignStatudCode = statusCode;
            return this;
        }
    }

    public Integer getNexsignStatudCode()
    {
        if (nexsignStatudCode == null)
            return null;

        return nexsignStatudCode;
    }

    /**
     * Unboxes the field; validate() has already ensured it is not null for any instance returned
     * by build() or fromJson.
     */
    public short getStatusCode()
    {
        return statusCode;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }
}
