package sns;

import java.util.Map;

/**
 * Receives the result of an SNS log-in, log-out or disconnect.
 */
public interface SnsCallback {
    void onResult(SignupType signupType, SnsResult result, Map<SnsKey, String> response);

    /** The same report under the name the Kakao handler uses. */
    default void log(SignupType signupType, SnsResult result, Map<SnsKey, String> response) {
        // Forwards to onResult, so implementers need to override only onResult.
        onResult(signupType, result, response);
    }
}
