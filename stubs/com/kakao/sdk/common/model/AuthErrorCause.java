package com.kakao.sdk.common.model;

/**
 * Stand-in for the Kakao SDK (not served): causes of an error of the authorization server.
 */
public enum AuthErrorCause {
    AccessDenied
}
