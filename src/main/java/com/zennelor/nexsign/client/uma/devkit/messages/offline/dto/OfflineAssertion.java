/*
 * Immutable holder of one offline authentication result. Every value, including the sign count, is
 * kept as a String, so numbers reach the JSON as strings.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

/**
 * Signed result of an offline authentication, sent on as JSON.
 */
public class OfflineAssertion {
    private final String timeStamp;
    private final String signCount;
    private final String signature;
    private final String deviceId;
    private final String transactionIdHash;
    private final String userId;
    private final String authenticator;
    private final String storageType;

    /**
     * The eight String parameters share one type, so an order mix-up would compile: timeStamp and
     * signCount come first, deviceId comes before transactionIdHash, and storageType comes last.
     */
    public OfflineAssertion(String timeStamp, String signCount, String signature, String deviceId,
                            String transactionIdHash, String userId, String authenticator, String storageType) {
        this.timeStamp = timeStamp;
        this.signCount = signCount;
        this.signature = signature;
        this.deviceId = deviceId;
        this.transactionIdHash = transactionIdHash;
        this.userId = userId;
        this.authenticator = authenticator;
        this.storageType = storageType;
    }
}
