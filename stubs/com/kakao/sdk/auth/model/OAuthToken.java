package com.kakao.sdk.auth.model;

/**
 * Stand-in for the Kakao SDK (not served): an access token and its refresh token.
 */
public class OAuthToken {
    private final String accessToken;
    private final String refreshToken;

    public OAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
