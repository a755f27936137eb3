package com.zennelor.nexsign.client.uaf.client.operation;

/**
 * A UAF client specific extension of java.lang.Runnable that also reports
 * the status of the operation.
 */
public interface UafOperation extends Runnable {

    /**
     * Signals that the operation has finished.
     */
    void onDone();

    // Reports the operation status with the given error code.
    void onResult(Integer errorCode);
}
