package sealerror;

/** The exchange response carries neither of its ciphers. */
public class MissingFieldException extends ExchangeException {
    /**
     * A catch of ExchangeException also catches this one.
     */
    public MissingFieldException(String message) {
        super(message);
    }
}
