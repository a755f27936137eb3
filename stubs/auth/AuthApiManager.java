package auth;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

/**
 * Stand-in for the Kakao SDK (not served): the token refresh.
 */
public class AuthApiManager {
    private static final AuthApiManager instance = new AuthApiManager();

    public static AuthApiManager getInstance() {
        return instance;
    }

    public OAuthToken refreshToken(OAuthToken oldToken) {
        OAuthToken current = TokenApi.instance.getToken();
        if (oldToken == null || current == null || !current.getRefreshToken().equals(oldToken.getRefreshToken())) {
            throw new ClientError(ClientErrorCause.TokenNotFound);
        }
        // The token is issued locally, keeping the same refresh token; the Kakao SDK instead
        // requests it from Kakao's server.
        return TokenApi.instance.issue(oldToken.getRefreshToken());
    }
}
