package com.kakao.sdk.common.model;

/**
 * Stand-in for the Kakao SDK (not served): an API error; b() is its cause, c() the answer's body,
 * d() the HTTP status.
 */
public class ApiError extends RuntimeException {
    private final int statusCode;
    private final ApiErrorCause reason;
    private final ApiErrorResponse response;

    public ApiError(int statusCode, ApiErrorCause reason, ApiErrorResponse response) {
        super(reason.name());
        this.statusCode = statusCode;
        this.reason = reason;
        this.response = response;
    }

    public ApiErrorCause b() {
        return reason;
    }

    public ApiErrorResponse c() {
        return response;
    }

    public int d() {
        return statusCode;
    }
}
