package com.zennelor.nexsign.server.common.constants;

/**
 * A server error as one detailed code, with the UMA and UAF status codes it reports.
 */
public interface NexsignDetailedStatusCode {

    /**
     * All three codes describe the same error, one code per reporting scheme.
     */
    int getDetailedStatusCode();

    int getUmaStatusCode();

    int getUafStatusCode();
}
