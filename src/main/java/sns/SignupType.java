package sns;

/**
 * SNS providers a user can sign up or log in with; the name is sent to the page.
 */
public enum SignupType {
    /**
     * The page gets name(), so renaming a constant changes what the page receives.
     */
    KAKAO,
    NAVER,
    GOOGLE
}
