package sealerror;

/** The seal profile (its group) can't be read. */
public class SealCryptoException extends Exception {
    /**
     * Checked. It is about the profile, not about one message.
     */
    public SealCryptoException(String message) {
        super(message);
    }
}
