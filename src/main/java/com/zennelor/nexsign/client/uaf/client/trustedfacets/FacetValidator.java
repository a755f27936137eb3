/*
 * Checks facet IDs against an AppID, checks whether an Android package may act as a browser, and
 * produces a package's signing-certificate key hashes.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import android.content.pm.PackageManager;

import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;

import java.util.Set;

public interface FacetValidator {

    Set<String> filterTrustedIds(TrustedFacets trustedFacets, String appId);

    boolean hasBrowserPermission(PackageManager packageManager, String packageName);

    Set<String> getSignatureHashes(PackageManager packageManager, String packageName);
}
