/*
 * A Guava predicate that matches TrustedFacets whose version equals the given Version.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;

import com.google.common.base.Predicate;

public final class VersionPredicate implements Predicate
{
	final FacetManager facetManager;
	final Version version;

	public VersionPredicate(final FacetManager facetManager, final Version version)
	{
		this.facetManager = facetManager;
		this.version = version;
	}

	/**
	 * The cast means any input that is not a TrustedFacets throws ClassCastException.
	 */
	public final boolean apply(Object o)
	{
		TrustedFacets trustedFacet = (TrustedFacets)o;
		return trustedFacet.getVersion().equals(this.version);
	}
}
