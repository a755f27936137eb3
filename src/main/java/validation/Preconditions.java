package validation;

/**
 * The TLV classes' short form of Guava's Preconditions.checkState: a failed check while parsing
 * or encoding is an IllegalStateException, the one exception the TLV callers catch.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void check(boolean expression, String errorMessage) {
        // The message is used as given; this overload formats no %s placeholders.
        com.google.common.base.Preconditions.checkState(expression, errorMessage);
    }
}
