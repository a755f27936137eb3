package app.bitstream;

/** What one block pass gave: the text when it finished a field, and whether decoding is done. */
final class StepResult {
    private final DecodedString string;
    private final boolean done;

    /**
     * With this form getString returns null, so callers must check it before use.
     */
    StepResult(boolean done) {
        this(null, done);
    }

    StepResult(DecodedString string, boolean done) {
        this.string = string;
        this.done = done;
    }

    DecodedString getString() {
        return string;
    }

    boolean isDone() {
        return done;
    }
}
