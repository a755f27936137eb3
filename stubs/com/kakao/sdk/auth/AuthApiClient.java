package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

import auth.AuthApiManager;
import auth.TokenApi;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the Kakao SDK (not served): the token API: whether a token is held, and its
 * refresh.
 */
public class AuthApiClient {
    private static final AuthApiClient instance = new AuthApiClient();

    public static AuthApiClient getInstance() {
        return instance;
    }

    public boolean hasToken() {
        return TokenApi.instance.getToken() != null;
    }

    public void refreshToken(Function2<OAuthToken, Throwable, Unit> callback) {
        try {
            // Synchronous here; the Kakao SDK answers asynchronously.
            callback.invoke(AuthApiManager.getInstance().refreshToken(TokenApi.instance.getToken()), null);
        } catch (RuntimeException e) {
            callback.invoke(null, e);
        }
    }
}
