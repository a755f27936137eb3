package com.zennelor.nexsign.client.common_secure_lib.exception;

/**
 * The secure module refused an operation; the result is its error code.
 */
public class SecurityMgrErrorException extends Exception {

    private final int result;

    public SecurityMgrErrorException(int result) {
        // The code is also in the message, so logs show it without calling getResult.
        super("secure module error " + result);
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
