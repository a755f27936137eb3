/*
 * Exception that keeps a numeric error code and a message as separate fields and formats both into
 * getMessage.
 */
package com.ixvivia.appiron.android;

/**
 * Thrown when app authentication fails; carries the error code and message.
 */
public class AppIronException extends Exception {
    private int errorCode;
    private String errorMessage;

    public AppIronException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The superclass message is never set, so the text is built here from both fields on each
     * call.
     */
    @Override
    public String getMessage() {
        return String.format(AppIronResult.decodeString(""), errorCode, errorMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
