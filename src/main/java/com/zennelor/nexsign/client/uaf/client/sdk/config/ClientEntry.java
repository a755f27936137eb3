/*
 * Immutable record of one FIDO client candidate. MetadataLoader builds it from the asset JSON, and
 * FidoClientLocator reads its package name, activity and vendor id to pick the client to call.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.config;

/**
 *  Client entry for available FIDO client discovery
 */
public final class ClientEntry {
    private final String aaid;
    public final String vendorId;
    public final String packageName;
    public final String activity;

    public ClientEntry(String aaid, String vendorId, String packageName, String activity) {
        this.aaid = aaid;
        this.vendorId = vendorId;
        this.packageName = packageName;
        this.activity = activity;
    }
}
