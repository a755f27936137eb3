package sealerror;

/** A seal message was given no text. */
public class NullArgumentException extends Exception {
    /**
     * Checked, unlike CipherArgumentException, though both are about absent input.
     */
    public NullArgumentException(String message) {
        super(message);
    }
}
