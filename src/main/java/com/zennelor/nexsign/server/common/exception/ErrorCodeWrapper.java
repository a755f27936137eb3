package com.zennelor.nexsign.server.common.exception;

import java.util.Arrays;

/**
 * Error text of a UMA status code, with its format parameters appended.
 */
final class ErrorCodeWrapper {

    private ErrorCodeWrapper() {
    }

    static String getErrorMessage(int umaStatusCode, Object[] params) {
        String message = "UMA status code " + umaStatusCode;
        // For example, code 5 with params {"a", 2} gives "UMA status code 5 [a, 2]". Null or empty
        // params add nothing.
        return params == null || params.length == 0 ? message : message + " " + Arrays.toString(params);
    }
}
