/*
 * Unchecked exception that carries a NexsignDetailedStatusCode plus an error message resolved once
 * at construction. Every constructor hands its arguments to the four-argument constructor, filling
 * any missing cause, message or params with null. That constructor gives the message and cause to
 * RuntimeException. It looks up errorMessage through ErrorCodeWrapper, using the code's
 * getUmaStatusCode() value and the params. The three int getters read the stored code object on
 * each call.
 */
package com.zennelor.nexsign.server.common.exception;

import com.zennelor.nexsign.server.common.constants.NexsignDetailedStatusCode;

public class NexsignException extends RuntimeException {

    private NexsignDetailedStatusCode nexsignDetailedStatusCode;

    /**
     * error message
     */
    private String errorMessage;

    public NexsignException(NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        // Passes a null params array, not an empty one, on to the message lookup.
        this(null, null, nexsignDetailedStatusCode, null);
    }

    /**
     * A call with only a status code binds to the one-argument constructor above, because Java
     * prefers the non-varargs overload, so this one runs only when at least one param or an
     * explicit array is given.
     */
    public NexsignException(NexsignDetailedStatusCode nexsignDetailedStatusCode, Object... params) {
        this(null, null, nexsignDetailedStatusCode, params);
    }

    public NexsignException(Throwable throwable, NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        this(throwable, null, nexsignDetailedStatusCode, null);
    }

    public NexsignException(String message, NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        this(null, message, nexsignDetailedStatusCode, null);
    }

    public NexsignException(String message, NexsignDetailedStatusCode nexsignDetailedStatusCode, Object... params) {
        this(null, message, nexsignDetailedStatusCode, params);
    }

    public NexsignException(Throwable throwable, String message, NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        this(throwable, message, nexsignDetailedStatusCode, null);
    }

    public NexsignException(Throwable throwable, String message, NexsignDetailedStatusCode nexsignDetailedStatusCode, Object... params) {
        super(message, throwable);
        // The status code must be non-null: the next line dereferences it, so a null code throws
        // NullPointerException while the exception is being constructed.
        this.nexsignDetailedStatusCode = nexsignDetailedStatusCode;
        // errorMessage is resolved separately from the message given to super, so getMessage() and
        // getErrorMessage() can return different text.
        this.errorMessage = ErrorCodeWrapper.getErrorMessage(nexsignDetailedStatusCode.getUmaStatusCode(), params);
    }

    public int getDetailedStatusCode(){
        return this.nexsignDetailedStatusCode.getDetailedStatusCode();
    }

    /**
     * The error code is the UMA status code, the same value used above to look up errorMessage.
     */
    public int getErrorCode(){
        return this.nexsignDetailedStatusCode.getUmaStatusCode();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public NexsignDetailedStatusCode getNexsignDetailedStatusCode() {
        return nexsignDetailedStatusCode;
    }

    public int getUafStatusCode(){
        return this.nexsignDetailedStatusCode.getUafStatusCode();
    }
}
