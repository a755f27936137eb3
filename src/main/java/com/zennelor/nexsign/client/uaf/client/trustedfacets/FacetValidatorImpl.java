/*
 * Validates facets for Android. The list of trusted IDs is narrowed to IDs whose registrable
 * domain matches the AppID, plus APK key hashes. Those hashes take the same
 * "android:apk-key-hash:" form that getSignatureHashes builds from a package's signing
 * certificates, so the two sets can be compared. A separate check reports whether a package holds
 * the ACT_AS_WEB_BROWSER permission. Failures are logged and yield empty sets or false rather than
 * exceptions.
 */
package com.zennelor.nexsign.client.uaf.client.trustedfacets;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.webkit.URLUtil;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import com.google.common.io.BaseEncoding;
import com.google.common.net.InternetDomainName;

class FacetValidatorImpl implements FacetValidator {
    private static final String TAG = "f";

    /**
     * Reduces a URL's host to the label just before its public suffix, plus that suffix. For the
     * host login.a.example.co.uk, the parts are 5 and the suffix co.uk has 2, so index 5-2-1=2
     * gives example.co.uk. Returns null for malformed URLs, invalid hosts, or hosts not under a
     * public suffix.
     */
    private static String getRegistrableDomain(final String url) {
        final URL javaURL;
        try {
            javaURL = new URL(url);
        } catch (final MalformedURLException e) {
            Log.v(TAG, "The url is malformed.(url=" + url + ")");
            return null;
        }
        final String hostName = javaURL.getHost();

        if (InternetDomainName.isValid(hostName)) {
            final InternetDomainName domain = InternetDomainName.from(hostName);

            // Returns null if domain is not under a public suffix.
            if (domain.isUnderPublicSuffix()) {
                final InternetDomainName suffix = domain.publicSuffix();
                final int index = domain.parts().size() - suffix.parts().size() - 1;

                return (index >= 0)
                        ? (domain.parts().get(index) + "." + suffix.toString())
                        : suffix.toString();
            } else {
                Log.v(TAG, "The hostName is not public suffix.(hostName=" + hostName + ")");
            }
        } else {
            Log.v(TAG, "The hostName is malformed.(hostName=" + hostName + ")");
        }

        return null;
    }

    @Override
    public Set<String> filterTrustedIds(final TrustedFacets trustedFacets, final String appID) {
        final Set<String> trustedIds = new HashSet<>();

        if (trustedFacets == null) {
            Log.w(TAG, "trustedFacets is null.");
        } else {
            for (final String id : trustedFacets.getIdList()) {
                if (URLUtil.isHttpsUrl(id)) { // check if url scheme is https
                    final String appDomain = getRegistrableDomain(appID); // get registrable domain from appID
                    // If the AppID has no registrable domain, every HTTPS ID is skipped, and only
                    // APK key hash IDs can pass.
                    if (appDomain == null) {
                        continue;
                    }

                    final String idDomain = getRegistrableDomain(id); // get registrable domain from id
                    if (idDomain == null) {
                        continue;
                    }

                    // check if appDomain is equal to idDomain
                    if (!appDomain.equalsIgnoreCase(idDomain)) {
                        continue;
                    }
                } else if (!FacetManager.isAndroidApkKeyHash(id)) {// check if id is android apk key hash
                    continue;
                }

                // add id to filtered data set if id meets those two conditions
                trustedIds.add(id);
            }
        }

        return trustedIds;
    }


    @Override
    public boolean hasBrowserPermission(final PackageManager packageManager, final String packageName) {
        Log.v(TAG, "checkPermissionOfRequestingApp() is called");

        String errorMessage = null;

        if (packageManager == null) {
            errorMessage = "packageManager is null.";
        } else if (packageName == null) {
            errorMessage = "packageName is null.";
        } else {
            if (PackageManager.PERMISSION_DENIED != packageManager.checkPermission("org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER", packageName)) {
                return true;
            } else {
                errorMessage = packageName + " doesn't have permission " + "org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER";
            }
        }

        Log.w(TAG, errorMessage);
        return false;
    }

    @Override
    public Set<String> getSignatureHashes(final PackageManager packageManager, final String packageName) {
        Log.v(TAG, "getHashOfSignature() is called");

        final Set<String> signatureHashes = new HashSet<>();

        if (packageManager == null) {
            Log.w(TAG, "packageManager is null.");
        } else if (packageName == null) {
            Log.w(TAG, "packageName is null.");
        } else {
            final PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (final PackageManager.NameNotFoundException e) {
                Log.w(TAG, "PackageManager.getPackageInfo() occur NameNotFoundException");
                return signatureHashes;
            }
            for (final Signature signature : packageInfo.signatures) {
                final MessageDigest messageDigest;
                try {
                    messageDigest = MessageDigest.getInstance("SHA1");
                } catch (final NoSuchAlgorithmException e) {
                    Log.w(TAG, "MessageDigest.getInstance(SHA1) occur NoSuchAlgorithmException");
                    // A missing SHA1 algorithm skips that signature rather than failing the whole
                    // set.
                    continue;
                }
                messageDigest.update(signature.toByteArray());
                // A SHA-1 digest is 20 bytes, which Base64 encodes as 28 characters with one
                // padding character. Without padding that is 27 characters, so each entry is the
                // prefix plus 27 characters.
                String s = BaseEncoding.base64().omitPadding().encode(messageDigest.digest());
                Log.v(TAG, "Encoded message digest is " + s);

                signatureHashes.add("android:apk-key-hash:" + s);
            }
        }

        return signatureHashes;
    }
}
