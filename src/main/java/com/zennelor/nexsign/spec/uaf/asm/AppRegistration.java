/*
 * Carries one application ID together with the key IDs registered under it. An instance comes
 * either from fromJson, which lets GsonHelper fill the fields, or from newBuilder followed by
 * build(). Both paths end in validate(), so a returned object always has a non-empty appID and a
 * non-empty list of non-empty, TypeValidator-approved key IDs. Parse errors surface as
 * IllegalArgumentException and rule violations as IllegalStateException.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * AppRegistration Dictionary
 */
public class AppRegistration implements Message
{
    public static AppRegistration fromJson(String jsonObj)
    {
        final AppRegistration res;
        final boolean isDone;
        try
        {
            res = GsonHelper.fromJson(jsonObj, AppRegistration.class);
            // The null test is recorded inside the try but checked after it, so a null parse
            // result is reported through checkArgument as IllegalArgumentException rather than as
            // a later NullPointerException.
            isDone = (res != null);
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
        Preconditions.checkArgument(isDone, "gson.fromJson() return NULL");

        // Gson fills the final fields without going through Builder.build(), so this call is what
        // gives a parsed object the same checks as a built one.
        res.validate();
        return res;
    }

    @Override
    public void validate()
    {
        // "appID" MUST be present
        Preconditions.checkState(appID != null, "appId is NULL");
        // In each pair the null check comes first, because isEmpty() on a null field would throw
        // NullPointerException instead of the intended IllegalStateException.
        Preconditions.checkState(!appID.isEmpty(), "appID is EMPTY");

        // "keyIDs" MUST be present
        Preconditions.checkState(keyIDs != null, "keyIds is NULL");
        Preconditions.checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");

        // Every element must be non-null, non-empty and accepted by TypeValidator.isValidKeyId,
        // and the first failing element ends the check. Ruling out null elements also matters to
        // getKeyIdList, since ImmutableList.copyOf throws on them.
        for (String elem : keyIDs)
        {
            Preconditions.checkState(elem != null, "keyIDs has NULL");
            Preconditions.checkState(!elem.isEmpty(), "keyIDs has EMPTY string");

            Preconditions.checkState(TypeValidator.isValidKeyId(elem), "keyIDs has invalid KeyID");
        }
    }

    public static Builder newBuilder(String appId, List<String> keyIdList)
    {
        return new Builder(appId, keyIdList);
    }

    private final String appID;
    private final List<String> keyIDs;

    public String getAppId()
    {
        return appID;
    }

    public List<String> getKeyIdList()
    {
        // Returns the result of ImmutableList.copyOf rather than the field itself, so callers do not hold the
        // internal list.
        return ImmutableList.copyOf(keyIDs);
    }

    private AppRegistration(Builder builder)
    {
        this.appID = builder.appID;
        this.keyIDs = builder.keyIDs;
    }

    public static final class Builder implements Message.Builder
    {
        private final String appID;
        private List<String> keyIDs;

        /**
         * A null keyIdList leaves keyIDs null, which build() then rejects with "keyIds is NULL". A
         * non-null list is copied, so later changes to the caller's list do not reach the built
         * object.
         */
        private Builder(String appId, List<String> keyIdList)
        {
            this.appID = appId;
            if (keyIdList != null)
                this.keyIDs = new ArrayList<String>(keyIdList);
        }

        @Override
        public AppRegistration build()
        {
            AppRegistration result = new AppRegistration(this);
            result.validate();
            return result;
        }
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "AppRegistration{" +
                "appID='" + appID + '\'' +
                ", keyIDs=" + keyIDs +
                '}';
    }
}
