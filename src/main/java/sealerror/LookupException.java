package sealerror;

/** The seal profile has no public value for the server id. */
public class LookupException extends Exception {
    /**
     * Checked. It covers an absent id, where KeyException covers an invalid value.
     */
    public LookupException(String message) {
        super(message);
    }
}
