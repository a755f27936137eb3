package com.zennelor.nexsign.client.uaf.client.keystore;

import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

import com.google.common.base.Predicate;

/**
 * The AuthenticatorInfo of AAID Filter.
 */
public final class AuthenticatorAaidFilter implements Predicate
{

    /**
     * Instantiates a new Authenticator aaid filter.
     *
     * @param registry
     *        the registry
     * @param aaid
     *        Authenticator Attestation ID (AAID)
     */
    public AuthenticatorAaidFilter(AuthenticatorRegistry registry, String aaid)
    {
        // The registry is stored but not used in apply.
        this.registry = registry;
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
        // Throws ClassCastException for a non-AuthenticatorInfo and NullPointerException if that
        // info has no AAID; a null filter AAID matches nothing.
        return ((AuthenticatorInfo)info).getAaid().equals(this.aaid);
    }

    /**
     * The owning registry.
     */
    final AuthenticatorRegistry registry;

    /**
     * {@code Authenticator} AAID.
     */
    final String aaid;
}
