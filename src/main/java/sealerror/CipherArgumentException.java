package sealerror;

/** A missing or empty argument to a seal message or cipher. */
public class CipherArgumentException extends MessageException {
    /**
     * Unchecked through MessageException, so one catch of MessageException takes both.
     */
    public CipherArgumentException(String message) {
        super(message);
    }
}
