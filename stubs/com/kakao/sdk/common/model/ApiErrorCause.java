package com.kakao.sdk.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the Kakao SDK (not served): causes of an API error, read from the error code of the
 * answer; i() is the code.
 */
public enum ApiErrorCause {
    @SerializedName("-401") InvalidToken(-401),
    @SerializedName("-402") InsufficientScope(-402),
    @SerializedName("-1") Unknown(-1);

    private final int errorCode;

    ApiErrorCause(int errorCode) {
        this.errorCode = errorCode;
    }

    public int i() {
        return errorCode;
    }
}
