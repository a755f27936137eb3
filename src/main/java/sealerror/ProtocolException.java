package sealerror;

/** The exchange response is not what this request expects (version, order, server id). */
public class ProtocolException extends ExchangeException {
    /**
     * Extends ExchangeException, so one catch covers it with MissingFieldException.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
