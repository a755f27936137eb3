package com.kakao.sdk.common.model;

/**
 * Stand-in for the Kakao SDK (not served): causes of a client-side error.
 */
public enum ClientErrorCause {
    Cancelled,
    TokenNotFound
}
