package callback;

/**
 * Receives the FCM token that PushUtils.fetchFcmToken hands on; implementers override either name.
 */
public interface TokenCallback {

    /**
     * Overriding onToken skips onRegIdReceived; overriding neither drops the token.
     */
    default void onToken(String token) {
        onRegIdReceived(token);
    }

    default void onRegIdReceived(String regId) {
    }
}
