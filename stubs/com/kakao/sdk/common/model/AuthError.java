package com.kakao.sdk.common.model;

/**
 * Stand-in for the Kakao SDK (not served): an error of the authorization server; b() is its cause.
 */
public class AuthError extends RuntimeException {
    private final AuthErrorCause reason;

    public AuthError(AuthErrorCause reason) {
        super(reason.name());
        this.reason = reason;
    }

    public AuthErrorCause b() {
        return reason;
    }
}
