package com.zennelor.nexsign.client.uaf.client.sdk.operation;

/**
 * Receives the outcome of an {@link Operation}.
 */
public interface OperationCallback {

    void onComplete(String result);

    /**
     * A failure arrives as a short status code instead of a result string.
     */
    void onError(short code);
}
