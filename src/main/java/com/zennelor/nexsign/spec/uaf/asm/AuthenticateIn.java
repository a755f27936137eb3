/*
 * Holds the input of an authenticate operation: an app ID, optional key IDs, a base64url final
 * challenge and an optional transaction list. fromJson and the Builder both end in validate(). It
 * requires a non-empty appID and finalChallenge, checks that every present key ID and the
 * challenge decode as base64url, and validates each transaction. The optional lists may be absent,
 * but when present they may not be empty or contain null.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.io.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * AuthenticateIn dictionary
 *
 * <pre>{@code
 *  dictionary AuthenticateIn
 *  {
 *      DOMString            appID;
 *      DOMString[]          keyIDs;
 *      DOMString            finalChallenge;
 *      Transaction []       transaction;
 *  };
 * }</pre>
 *
 */
public class AuthenticateIn implements Message
{
    public static AuthenticateIn fromJson(String jsonObj)
    {
        AuthenticateIn res;
        final boolean isInited;
        try
        {
            res = GsonHelper.fromJson(jsonObj, AuthenticateIn.class);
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

        // Parsing does not pass through Builder.build(), so this call applies the same rules to
        // parsed input.
        res.validate();
        return res;
    }

    @Override
    public void validate()
    {
        Preconditions.checkState(appID != null, "appID is NULL");
        Preconditions.checkState(!appID.isEmpty(), "appID is EMPTY");

        // keyIDs is optional, but a present list must hold at least one entry, and each entry must
        // be non-null, non-empty and decodable.
        if (keyIDs != null)
        {
            Preconditions.checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");
            for (String keyId : keyIDs)
            {
                Preconditions.checkState(keyId != null, "keyIDs has NULL");
                Preconditions.checkState(!keyId.isEmpty(), "keyIDs has EMPTY");

                try
                {
                    // The decoded bytes are discarded, so decoding serves only as a format check;
                    // Guava throws IllegalArgumentException on input that is not valid base64url.
                    BaseEncoding.base64Url().decode(keyId);
                }
                catch (IllegalArgumentException e)
                {
                    // The decoding error is replaced by IllegalStateException without its cause,
                    // matching the exception type of the other checks in validate().
                    throw new IllegalStateException("keyIDs has NOT encoded as base64url");
                }
            }
        }

        // Unlike keyIDs, finalChallenge is always required.
        Preconditions.checkState(finalChallenge != null, "finalChallenge is NULL");
        Preconditions.checkState(!finalChallenge.isEmpty(), "finalChallenge is EMPTY");

        try
        {
            BaseEncoding.base64Url().decode(finalChallenge);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalStateException("finalChallenge is NOT encoded as base64url");
        }

        if (transaction != null)
        {
            // An empty transaction list is rejected, while null means none was given; each element
            // delegates to Transaction.validate().
            Preconditions.checkState(!transaction.isEmpty(), "transaction is EMPTY");
            for (Transaction elem : transaction)
            {
                Preconditions.checkState(elem != null, "transaction has NULL");
                elem.validate();
            }
        }
    }

    public static Builder newBuilder(String appId, String finalChallenge)
    {
        return new Builder(appId, finalChallenge);
    }

    private final String appID;
    private final List<String> keyIDs;
    private final String finalChallenge;
    private final List<Transaction> transaction;

    private AuthenticateIn(Builder builder)
    {
        this.appID = builder.appID;
        this.keyIDs = builder.keyIDs;
        this.finalChallenge = builder.finalChallenge;
        this.transaction = builder.transaction;
    }

    public static final class Builder implements Message.Builder
    {
        private final String appID;
        private List<String> keyIDs;
        private final String finalChallenge;
        private List<Transaction> transaction;

        /**
         * Both required values are fixed here; the lists are optional and set afterwards.
         */
        private Builder(String appID, String finalChallenge)
        {
            this.appID = appID;
            this.finalChallenge = finalChallenge;
        }

        @Override
        public AuthenticateIn build()
        {
            AuthenticateIn result = new AuthenticateIn(this);
            result.validate();
            return result;
        }

        /**
         * A null argument leaves any earlier list unchanged; a non-null one is copied so the
         * caller's later changes are not seen.
         */
        public AuthenticateIn.Builder setKeyIdList(List<String> keyIds)
        {
            if(keyIds != null)
                this.keyIDs = new ArrayList<String>(keyIds);
            return this;
        }

        public AuthenticateIn.Builder setTransaction(List<Transaction> transactions)
        {
            if(transactions != null)
                this.transaction = new ArrayList<Transaction>(transactions);
            return this;
        }
    }

    /**
     * FIDO AppID
     */
    public String getAppId()
    {
        return appID;
    }

    /**
     * Returns null when the list is absent and an immutable copy otherwise, so callers cannot
     * alter the stored keys.
     */
    public List<String> getKeyIdList()
    {
        if (keyIDs == null)
            return null;

        return ImmutableList.copyOf(keyIDs);
    }

    /**
     * base64url encoded final challenge
     */
    public String getFinalChallenge()
    {
        return finalChallenge;
    }

    public List<Transaction> getTransaction()
    {
        if (transaction == null)
            return null;

        return ImmutableList.copyOf(transaction);
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "AuthenticateIn{" +
                "appID='" + appID + '\'' +
                ", keyIDs=" + keyIDs +
                ", finalChallenge='" + finalChallenge + '\'' +
                ", transaction=" + transaction +
                '}';
    }
}
