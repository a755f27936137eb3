package com.kakao.sdk.common.model;

/**
 * Stand-in for the Kakao SDK (not served): an error raised on the device; c() is its cause.
 */
public class ClientError extends RuntimeException {
    private final ClientErrorCause reason;

    public ClientError(ClientErrorCause reason) {
        super(reason.name());
        this.reason = reason;
    }

    public ClientErrorCause c() {
        return reason;
    }
}
