package com.zennelor.nexsign.client.uma.devkit.exception;

/**
 * Body of a UMA server error reply.
 */
public class ExceptionVO {
    /**
     * Filled by JSON deserialization; umaStatusCode stays 0 when the reply does not contain it.
     */
    private int umaStatusCode;
    private String errorMessage;

    public int getUmaStatusCode() {
        return umaStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
