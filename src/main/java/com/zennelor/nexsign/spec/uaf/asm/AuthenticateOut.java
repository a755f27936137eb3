package com.zennelor.nexsign.spec.uaf.asm;

import a5.a_2;

import com.google.gson.k_2;
import com.google.gson.s_2;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import y4.l_2;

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
    /**
     * Parses and validates; a returned object always satisfies validate().
     */
    public static AuthenticateOut fromJson(String jsonObj)
    {
        AuthenticateOut res;
        final boolean isInited;
        try
        {
            res = GsonHelper.fromJson(jsonObj, AuthenticateOut.class);
            isInited = (res != null);
        }
        catch (s_2 e)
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
        catch (k_2 e)
        {
            throw new IllegalArgumentException(e);
        }
        l_2.e(isInited, "gson.fromJson() return NULL");

        res.validate();
        return res;
    }

    @Override
    public void validate()
    {
        l_2.q(assertion != null, "assertion is NULL");
        l_2.q(!assertion.isEmpty(), "assertion is EMPTY");

        // The assertion must decode as base64url; only the decode check matters, and its failure
        // becomes IllegalStateException.
        try
        {
            a_2.c().d(assertion);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }

        l_2.q(assertionScheme != null, "assertionScheme is NULL");
        // assertionScheme must be one listed in AssertionSchemes; the string is compared as given.
        l_2.q(AssertionSchemes.contains(assertionScheme), "assertionScheme isn'tools supported");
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
         * Both fields are required; the builder stores them unchecked and build() rejects null or
         * invalid values.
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
