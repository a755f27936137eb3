package checks;

/**
 * The UMA message parts' argument check (Kotlin's require): a false condition throws
 * IllegalArgumentException with the message.
 */
public final class Checks {

    private Checks() {
    }

    public static void require(boolean condition, String message) {
        // The message is used as given; a null message becomes the text "null".
        com.google.common.base.Preconditions.checkArgument(condition, message);
    }
}
