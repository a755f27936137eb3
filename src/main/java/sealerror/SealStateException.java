package sealerror;

/** A seal call made in the wrong mode or order. */
public class SealStateException extends RuntimeException {
    /**
     * Unchecked, like IllegalStateException, so callers need not declare it.
     */
    public SealStateException(String message) {
        super(message);
    }
}
