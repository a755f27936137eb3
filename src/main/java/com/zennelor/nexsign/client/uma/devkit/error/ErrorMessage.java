package com.zennelor.nexsign.client.uma.devkit.error;

/**
 * Failure text handed to the listener as JSON: what failed and the UAF detail code.
 */
public class ErrorMessage {
    /**
     * There are no getters; the JSON serializer reads these fields.
     */
    private final String message;
    private final String detail;

    public ErrorMessage(String message, String detail) {
        this.message = message;
        this.detail = detail;
    }
}
