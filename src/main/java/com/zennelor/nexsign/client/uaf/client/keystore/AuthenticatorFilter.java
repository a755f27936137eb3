package com.zennelor.nexsign.client.uaf.client.keystore;

import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

import com.google.common.base.Predicate;

/**
 * The AuthenticatorInfo of AAID Filter.
 */
public final class AuthenticatorFilter implements Predicate
{

    /**
     * Instantiates a new Authenticator filter.
     *
     * @param _this
     *        the registry
     * @param aaid
     *        the aaid
     */
    public AuthenticatorFilter(AuthenticatorRegistry _this, String aaid)
    {
        // The registry is kept only as a field; apply never reads it.
        this.registry = _this;
        this.aaid = aaid;
    }

    /*
     * (non-Javadoc)
     *
     * @see y4.Predicate#apply(java.lang.Object)
     */
    @Override
    public final boolean apply(Object info)
    {
        // Exact, case-sensitive AAID match; a null AAID on the info throws NullPointerException.
        return ((AuthenticatorInfo)info).getAaid().equals(aaid);
    }

    /**
     * The owning registry.
     */
    final AuthenticatorRegistry registry;

    /**
     * The AAID of the {@code Authenticator}.
     */
    final String aaid;
}
