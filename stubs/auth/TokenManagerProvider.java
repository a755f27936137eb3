package auth;

/**
 * Stand-in for the Kakao SDK (not served): where the token store is found.
 */
public class TokenManagerProvider {
    private static final TokenManagerProvider instance = new TokenManagerProvider();
    public final TokenApi tokenApi = TokenApi.instance;

    public static TokenManagerProvider getInstance() {
        return instance;
    }
}
