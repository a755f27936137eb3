package com.kakao.sdk.common.model;

/**
 * Stand-in for the Kakao SDK (not served): the app's values; f() is the app key.
 */
public class ApplicationContextInfo {
    private final String appKey;

    public ApplicationContextInfo(String appKey) {
        this.appKey = appKey;
    }

    public String f() {
        return appKey;
    }
}
