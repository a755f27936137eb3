/*
 * Supplies trusted facets lists per AppID and lets callers drop cached ones.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;

public interface TrustedFacetsProvider {
	TrustedFacetsList getTrustedFacetsList(final String AppID);

	void clearCache();
}
