/*
 * Gives SDK callers a read-only view of a client's discovery result by wrapping a message-layer
 * DiscoveryData. The available authenticators and supported UAF versions are converted element by
 * element into this package's Authenticator and Version wrappers, and rejected entries are
 * dropped. The client version is wrapped on its own and becomes null when it is rejected.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

public class DiscoveryData {

    private final static String className = DiscoveryData.class.getSimpleName();

    private final com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData discoveryData;

    /**
     * Package-private. A null argument raises IllegalArgumentException, so every getter can read
     * the wrapped object without a null check.
     */
    DiscoveryData(com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData discoveryData) {
        Preconditions.checkArgument(discoveryData != null, "discoveryData is null");
        this.discoveryData = discoveryData;
    }

    /**
     * A null source list yields null rather than an empty list. Null authenticator entries fail
     * the Authenticator precondition and are skipped, so callers may get fewer entries than the
     * source holds.
     */
    public List<Authenticator> getAvailableAuthenticatorList() {
        List<com.zennelor.nexsign.client.uaf.client.common.message.Authenticator> authenticatorList = discoveryData.getAvailableAuthenticatorList();
        if (authenticatorList == null) {
            return null;
        }
        List<Authenticator> retAuthenticatorList = new ArrayList<>();
        for (com.zennelor.nexsign.client.uaf.client.common.message.Authenticator authenticator : authenticatorList) {
            try {
                retAuthenticatorList.add(new Authenticator(authenticator));
            } catch (IllegalArgumentException e) {
                // nothing to do
            }
        }
        return retAuthenticatorList;
    }

    public String getClientVendor() {
        return discoveryData.getClientVendor();
    }

    /**
     * Returns null whenever new Version throws IllegalArgumentException for the underlying client
     * version, so callers must check the result for null.
     */
    public Version getClientVersion() {
        Version retClientVersion = null;
        try {
            retClientVersion = new Version(discoveryData.getClientVersion());
        } catch (IllegalArgumentException e) {
            // nothing to do
        }
        return retClientVersion;
    }

    /**
     * Uses the same null and filtering rules as getAvailableAuthenticatorList: null gives null,
     * and entries rejected by new Version are left out.
     */
    public List<Version> getSupportedUAFVersionList() {
        List<com.zennelor.nexsign.spec.uaf.common.Version> versionList = discoveryData.getSupportedUAFVersionList();
        if (versionList == null) {
            return null;
        }
        List<Version> retVersionList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.uaf.common.Version version : versionList) {
            try {
                retVersionList.add(new Version(version));
            } catch (IllegalArgumentException e) {
                // nothing to do
            }
        }
        return retVersionList;
    }

    @Override
    public String toString() {
        // Prints the underlying message values, not the wrapped ones the getters return.
        return "DiscoveryData{" +
                "supportedUAFVersions=" + discoveryData.getSupportedUAFVersionList() +
                ", clientVendor='" + discoveryData.getClientVendor() + '\'' +
                ", clientVersion=" + discoveryData.getClientVersion() +
                ", availableAuthenticators=" + discoveryData.getAvailableAuthenticatorList() +
                '}';
    }
}
