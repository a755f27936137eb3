package auth;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the Kakao SDK (not served): the token store and the issue of access tokens (at
 * log-in, on refresh and for an authorization code).
 */
public class TokenApi {
    public static final TokenApi instance = new TokenApi();
    private OAuthToken token;

    public synchronized OAuthToken getToken() {
        return token;
    }

    public synchronized void setToken(OAuthToken token) {
        this.token = token;
    }

    /** Issues and stores a new access token for the refresh token, or with a new one when null. */
    public synchronized OAuthToken issue(String refreshToken) {
        token = new OAuthToken(UUID.randomUUID().toString(), refreshToken != null ? refreshToken : UUID.randomUUID().toString());
        return token;
    }

    public void fetchToken(Function2<OAuthToken, Throwable, Unit> callback) {
        OAuthToken current = getToken();
        callback.invoke(current, current == null ? new ClientError(ClientErrorCause.TokenNotFound) : null);
    }

    public void issueAccessToken(String code, String redirectUri, Function2<OAuthToken, Throwable, Unit> callback) {
        callback.invoke(issue(null), null);
    }
}
