/*
 * Process-wide singleton that holds the trusted facets provider and facet validator used
 * elsewhere. It also offers static helpers for recognizing APK key hash facet IDs and for
 * extracting a URL's host.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class FacetManager
{
	public static final String TAG = "b";
	private static final FacetManager INSTANCE = new FacetManager();
	public TrustedFacetsProvider trustedFacetsProvider = new CachingTrustedFacetsProvider();
	public FacetValidator facetValidator = new FacetValidatorImpl();

	private FacetManager()
	{
	}

	public static FacetManager getInstance()
	{
		return INSTANCE;
	}

	public void stop()
	{
		trustedFacetsProvider.clearCache();
	}

	public static boolean isAndroidApkKeyHash(final String facetId)
	{
		return (facetId != null) && (facetId.startsWith("android:apk-key-hash:"));
	}

	public static String getHost(final String appId)
	{
		String host = "";
		try
		{
			final URL url = new URL(appId);
			host = url.getHost();
		}
		catch (final MalformedURLException e)
		{
			Log.v(TAG, "The constructor of URL(" + appId + ") occur MalformedURLException.");
		}
		// Returns an empty string, not null, when appId is not a valid URL.
		return host;
	}
}
