/*
 * Fetches an application's trusted facets list over HTTP, follows authorized AppID redirects, and
 * trims the parsed list. It keeps lists in memory only when the response carried a max-age. Each
 * hop first checks the cache, then fetches. A redirect response loops back with the Location value
 * as the new appID. The final body is parsed by parseAndValidate. Its freshness comes from the
 * response's Cache-Control header. Any failure along the way is logged and returns null.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Response;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

class CachingTrustedFacetsProvider implements TrustedFacetsProvider {
    static final String TAG = "e";
    /**
     * Keyed by the appID reached after any redirects. Every put happens right after stale entries
     * have been purged.
     */
    private final Map<String, CachedTrustedFacets> cache = new HashMap<>();

    /**
     * Returns null for a null or empty string, or when the JSON parse throws. Otherwise it
     * rebuilds every facet with its version and at most its first 100 IDs.
     */
    private static TrustedFacetsList parseAndValidate(String trustedFacetsListString) {
        TrustedFacetsList originTrustedFacetsList;
        TrustedFacetsList result = null;
        Log.v(TAG, "validateTrustedFacetsList(" + trustedFacetsListString + ") is called");

        if ((trustedFacetsListString == null) || trustedFacetsListString.isEmpty()) {
            Log.w(TAG, "trustedFacetsListString is invalid");
        } else {
            try {
                originTrustedFacetsList = TrustedFacetsList.fromJson(trustedFacetsListString);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG, "TrustedFacetsList.fromJson(" + trustedFacetsListString + ") is failed", e);
                return null;
            }

            List<TrustedFacets> builderList = new ArrayList<>();

            for (TrustedFacets trustedFacets : originTrustedFacetsList.getTrustedFacetsList()) {
                // For example, a facet with 150 IDs keeps only the first 100. A facet with 100 or
                // fewer keeps its list unchanged.
                List<String> idList = ((100 >= trustedFacets.getIdList().size()) ? trustedFacets.getIdList() : Lists.newArrayList(
                        Iterables.limit(trustedFacets.getIdList(), 100)));
                TrustedFacets.Builder builder = TrustedFacets.newBuilder(trustedFacets.getVersion(), idList);
                builderList.add(builder.build());
            }
            TrustedFacetsList.Builder listBuilder = TrustedFacetsList.newBuilder(builderList);
            result = listBuilder.build();
        }
        return result;
    }

    @Override
    public TrustedFacetsList getTrustedFacetsList(String originAppID) {
        Log.v(TAG, "getTrustedFacetsList is called");

        String appID = originAppID;

        int redirectionCount = 0;
        String result;

        // Each pass checks the cache for the current appID before any network call, so a cached
        // entry at any hop ends the search.
        while (true) {
            CachedTrustedFacets cachedTrustedFacets = cache.get(appID);
            TrustedFacetsList trustedFacetsList = ((cachedTrustedFacets != null) && cachedTrustedFacets.isFresh() ? cachedTrustedFacets.trustedFacetsList : null);
            if (trustedFacetsList != null) {
                Log.d(TAG, "Got trustedFacetsList from cached facet list.");
                return trustedFacetsList;
            }

            try {
                Log.d(TAG, "Requested trusted facets list.(appId=" + appID + ")");
                // Requests the body with the trusted-apps media type that the server is expected
                // to serve.
                result = RetrofitClient.get(appID, "application/fido.trusted-apps+json");
                Log.d(TAG, "Received  trusted facets list.(appId=" + appID + ", trustedFacetsListString=" + result + ")");

                // An empty body ends the lookup with null and caches nothing.
                if (result.equals("")) {
                    Log.w(TAG, "trustedFacetsListString is empty.");
                    return null;
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "RestClient occurs IllegalArgumentException.(tempAppId=" + appID + ")");
                return null;
            }

            Response response = RetrofitClient.getResponse();
            // A redirect is followed only when the headers are non-empty,
            // FIDO-AppID-Redirect-Authorized is exactly "true", and Location is non-empty. Any
            // other redirect gives null.
            if (response != null && response.isRedirect()) {
                Map<String, String> headers = RetrofitClient.getHeaders();

                if (headers.isEmpty()) {
                    Log.w(TAG, "headers is empty.(tempAppId=" + appID + ")");
                    return null;
                }

                String redirectionHeader = headers.get("FIDO-AppID-Redirect-Authorized");
                if (redirectionHeader == null || !redirectionHeader.equals("true")) {
                    Log.w(TAG, "redirectionHeader is invalid.(tempAppId=" + appID + ")");
                    return null;
                }

                String location = RetrofitClient.getHeaders().get("Location").toString();
                if (location == null || location.isEmpty()) {
                    Log.w(TAG, "tempAppId is invalid.(tempAppId=" + appID + ")");
                    return null;
                } else {
                    boolean isLimited = false;
                    redirectionCount++;

                    // The check comes after incrementing. The first four redirects are followed,
                    // and the fifth redirect response returns null, so at most five URLs are
                    // fetched.
                    if (5 == redirectionCount) {
                        Log.w(TAG, ".(The redirection count has been reached maximum." +
                                "(sRedirectionMaxCount=5, AppId=" + appID + ")");
                        isLimited = true;
                    }
                    if (isLimited) {

                        return null;
                    }
                    // The next pass fetches, and checks the cache for, the Location target.
                    appID = location;
                }
            } else {
                break;
            }
        }

        // result now holds the body of the last non-redirect response.
        TrustedFacetsList finalList = parseAndValidate(result);
        Response response = RetrofitClient.getResponse();
        if (finalList == null) {
            Log.v(TAG, "trustedFacetsList is null.(" + originAppID + ")");
            return finalList;
        }
        if (response == null) {
            Log.v(TAG, "response is null.(" + originAppID + ")");
            return finalList;
        }
        CacheControl cacheControl = response.cacheControl();
        // OkHttp reports -1 when no max-age directive is present. In that case the list is
        // returned without being cached.
        Integer expirationDate = ((cacheControl == null || cacheControl.maxAgeSeconds() == -1) ? null : cacheControl.maxAgeSeconds());
        CachedTrustedFacets fresh = CachedTrustedFacets.of(finalList);
        Date currentDate = new Date(System.currentTimeMillis());
        boolean isStored = false;
        if (expirationDate != null) {
            fresh.maxAge = expirationDate;
            fresh.fetchedDate = currentDate;
            isStored = true;
        } else {
            Log.v(CachedTrustedFacets.TAG, "expirationDate is null.");
        }
        // Stale entries are purged only when a new entry is about to be stored.
        if (isStored) {
            Iterables.removeIf(cache.entrySet(),
                    new Predicate() {
                        public final boolean apply(Object o) {
                            Map.Entry entry = (Map.Entry) o;
                            Log.d(TAG, entry + " is removed");
                            return !((CachedTrustedFacets) entry.getValue()).isFresh();
                        }
                    }
            );
            Log.d(TAG, "Saved trustedFacetsList to cached facet list.");
            // Stored under the final appID, not originAppID.
            cache.put(appID, fresh);
        }

        return finalList;
    }

    @Override
    public void clearCache() {
        cache.clear();
    }
}
