package framework;

/**
 * A framework check failed (root check, app signature hash); the message is shown to the user.
 */
public class McareFrameworkException extends Exception {

    /**
     * Shown to the user as is, so write it for users.
     */
    public McareFrameworkException(String message) {
        super(message);
    }
}
