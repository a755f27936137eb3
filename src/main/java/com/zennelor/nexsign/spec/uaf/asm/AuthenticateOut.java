/*
 * Wraps the output of an authenticate operation: a base64url assertion and the name of its
 * assertion scheme. Both values are required and fixed at construction, with no setters.
 * validate() checks them whether the instance comes from fromJson or from newBuilder followed by
 * build().
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.io.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * AuthenticateOut dictionary
 *
 * <pre>{@code
 *  dictionary AuthenticateOut
 *  {
 *      DOMString            assertion;
 *      DOMString            assertionScheme;
 *  };
 * }</pre>
 *
 */
public class AuthenticateOut implements Message
{
    public static AuthenticateOut fromJson(String jsonObj)
    {
        AuthenticateOut res;
        final boolean isInited;
        try
        {
            res = GsonHelper.fromJson(jsonObj, AuthenticateOut.class);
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

        // Gson fills the fields directly, so validation is run explicitly before returning.
        res.validate();
        return res;
    }

    @Override
    public void validate()
    {
        Preconditions.checkState(assertion != null, "assertion is NULL");
        Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");

        try
        {
            // Decoding is only a format check. Guava signals bad base64url input with
            // IllegalArgumentException, which is turned into IllegalStateException to match the
            // other rules.
            BaseEncoding.base64Url().decode(assertion);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }

        Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
        // The null check runs first so that a missing scheme gets its own message; the scheme must
        // then be one that AssertionSchemes.contains accepts.
        Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme isn'tools supported");
    }

    public static Builder newBuilder(String assertion, String assertionScheme)
    {
        return new Builder(assertion, assertionScheme);
    }

    private final String assertion;
    private final String assertionScheme;

    private AuthenticateOut(Builder builder)
    {
        this.assertion = builder.assertion;
        this.assertionScheme = builder.assertionScheme;
    }

    public static final class Builder implements Message.Builder
    {
        private final String assertion;
        private final String assertionScheme;

        /**
         * The builder has no setters, so both values must be supplied here, and build() rejects
         * the pair if either fails validation.
         */
        private Builder(String assertion, String assertionScheme)
        {
            this.assertion = assertion;
            this.assertionScheme = assertionScheme;
        }

        @Override
        public AuthenticateOut build()
        {
            AuthenticateOut result = new AuthenticateOut(this);
            result.validate();
            return result;
        }
    }

    /**
     * Returns the assertion as stored, still base64url encoded.
     */
    public String getAssertion()
    {
        return assertion;
    }

    public String getAssertionScheme()
    {
        return assertionScheme;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "AuthenticateOut{" +
                "assertion='" + assertion + '\'' +
                ", assertionScheme='" + assertionScheme + '\'' +
                '}';
    }
}
