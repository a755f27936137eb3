package com.kakao.sdk.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the Kakao SDK (not served): the body of an API error answer; b() is the code, d()
 * the required scopes, a() the allowed scopes.
 */
public class ApiErrorResponse {
    private final int code;
    private final String msg;
    @SerializedName("api_type")
    private final String apiType;
    @SerializedName("required_scopes")
    private final List<String> requiredScopes;
    @SerializedName("allowed_scopes")
    private final List<String> allowedScopes;

    public ApiErrorResponse(int code, String msg, String apiType, List<String> requiredScopes, List<String> allowedScopes) {
        this.code = code;
        this.msg = msg;
        this.apiType = apiType;
        this.requiredScopes = requiredScopes;
        this.allowedScopes = allowedScopes;
    }

    public List<String> a() {
        return allowedScopes;
    }

    public int b() {
        return code;
    }

    public List<String> d() {
        return requiredScopes;
    }
}
