package sealerror;

/** A seal message of a protocol version this client does not speak. */
public class VersionException extends Exception {
    /**
     * Checked, and separate from ProtocolException, which covers exchange responses.
     */
    public VersionException(String message) {
        super(message);
    }
}
