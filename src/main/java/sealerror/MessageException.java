package sealerror;

/** A seal message could not be built. */
public class MessageException extends RuntimeException {
    /**
     * Unchecked, so building a message needs no throws clause.
     */
    public MessageException(String message) {
        super(message);
    }
}
