/*
 * Holds one fetched trusted facets list, with the time it was fetched and its max-age, so that a
 * caching provider can decide whether to reuse it. The timing fields are not set by of(); the
 * caller assigns them after construction.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;

import java.util.Date;

final class CachedTrustedFacets {
    static final String TAG = "c";
    final TrustedFacetsList trustedFacetsList;
    Date fetchedDate = null;
    private Date expiresDate = null;
    Integer maxAge = null;

    private CachedTrustedFacets(TrustedFacetsList trustedFacetsList) {
        this.trustedFacetsList = trustedFacetsList;
    }

    public static CachedTrustedFacets of(final TrustedFacetsList trustedFacetsList) {
        return new CachedTrustedFacets(trustedFacetsList);
    }

    /**
     * Fresh while fetchedDate plus maxAge seconds is not before now, and expiresDate, when set, is
     * not before now. For example, maxAge 60 keeps the entry fresh for 60000 ms after fetchedDate.
     */
    public final boolean isFresh() {
        return ((maxAge == null) || !new Date(fetchedDate.getTime() + maxAge * 1000).before(new Date(System.currentTimeMillis())))
                && ((expiresDate == null) || !expiresDate.before(new Date(System.currentTimeMillis())));
    }

    @Override
    public final String toString() {
        return "TrustedFacetResponse{" + trustedFacetsList.toString() +
                "mFetchedDate=" + fetchedDate +
                "mMaxAge=" + maxAge +
                "mExpires=" + expiresDate +
                "}";
    }
}
