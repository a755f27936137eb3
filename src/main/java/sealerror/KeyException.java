package sealerror;

/** A server's public value in the seal profile is not a valid group element. */
public class KeyException extends Exception {
    /**
     * Checked, and not an ExchangeException, so catching those misses it.
     */
    public KeyException(String message) {
        super(message);
    }
}
