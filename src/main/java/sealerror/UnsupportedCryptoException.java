package sealerror;

/** The platform lacks the cipher the seal uses. */
public class UnsupportedCryptoException extends RuntimeException {
    /**
     * Unchecked, so any cipher setup can throw it without declaring it.
     */
    public UnsupportedCryptoException(String message) {
        super(message);
    }
}
