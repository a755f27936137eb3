package sealerror;

/** The server's exchange response breaks the seal protocol. */
public class ExchangeException extends Exception {
    /**
     * Checked. A catch of it also takes MissingFieldException and ProtocolException.
     */
    public ExchangeException(String message) {
        super(message);
    }
}
