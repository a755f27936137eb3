/*
 * A single shared instance that forwards each call straight to the Kakao SDK's UserApiClient or
 * AuthApiClient singleton, passing the caller's callback through unchanged, so every result or
 * error reaches the caller exactly as the SDK reports it.
 */
package app.auth;

import android.content.Context;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The app's calls into the Kakao SDK: the user, sign-up, unlink and the account log-in with its token.
 */
public class AuthHelper {
    private static final AuthHelper instance = new AuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    public void me(Function2<User, Throwable, Unit> callback) {
        UserApiClient.getInstance().me(callback);
    }

    public void signup(Map<String, String> properties, Function1<Throwable, Unit> callback) {
        UserApiClient.getInstance().signup(properties, callback);
    }

    public void unlink(Function1<Throwable, Unit> callback) {
        UserApiClient.getInstance().unlink(callback);
    }

    /**
     * The answer comes only from AuthApiClient.hasToken, so it tells whether the SDK holds a
     * token, without asking the server whether that token still works.
     */
    public boolean hasValidToken(Context context) {
        return AuthApiClient.getInstance().hasToken();
    }

    public void refreshToken(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        AuthApiClient.getInstance().refreshToken(callback);
    }

    /**
     * Uses the Kakao account log-in, and the given context hosts its screen.
     */
    public void login(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        UserApiClient.getInstance().loginWithKakaoAccount(context, callback);
    }
}
