package sealerror;

/** A seal message's text or fields could not be decoded. */
public class DecodeException extends Exception {
    /**
     * Checked, so every caller that decodes must handle or declare it.
     */
    public DecodeException(String message) {
        super(message);
    }
}
