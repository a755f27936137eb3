package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.User;

import java.util.Map;

import auth.TokenApi;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import snsstub.TestAccount;

/**
 * Stand-in for the Kakao SDK (not served): the user API. The account log-in signs in
 * snsstub.TestAccount (or is cancelled by the user when TestAccount.cancel is set); the other
 * calls need its token.
 */
public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();
    private boolean signedUp;

    public static UserApiClient getInstance() {
        return instance;
    }

    /**
     * Shows no log-in screen: the callback runs at once, before this method returns, with a token
     * or a cancel error.
     */
    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        if (TestAccount.cancel) {
            callback.invoke(null, new ClientError(ClientErrorCause.Cancelled));
        } else {
            callback.invoke(TokenApi.instance.issue(null), null);
        }
    }

    public void me(Function2<User, Throwable, Unit> callback) {
        if (TokenApi.instance.getToken() == null) {
            callback.invoke(null, new ClientError(ClientErrorCause.TokenNotFound));
        } else {
            callback.invoke(new User(Long.valueOf(TestAccount.id), signedUp, new Account(TestAccount.email, TestAccount.name)), null);
        }
    }

    public void signup(Map<String, String> properties, Function1<Throwable, Unit> callback) {
        if (TokenApi.instance.getToken() == null) {
            callback.invoke(new ClientError(ClientErrorCause.TokenNotFound));
        } else {
            signedUp = true;
            callback.invoke(null);
        }
    }

    public void unlink(Function1<Throwable, Unit> callback) {
        if (TokenApi.instance.getToken() == null) {
            callback.invoke(new ClientError(ClientErrorCause.TokenNotFound));
        } else {
            // Unlink only drops the local token and the sign-up flag.
            TokenApi.instance.setToken(null);
            signedUp = false;
            callback.invoke(null);
        }
    }
}
