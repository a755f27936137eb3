/*
 * Declares the read-only view of one authenticator's properties that GetInfoTask reads, value by
 * value, to build that authenticator's info entry.
 */
package unnamed;

public interface AuthenticatorDescriptor {
    byte getAuthenticatorType();

    String getAaid();

    char getKeyProtection();

    char getMatcherProtection();

    char getUserVerificationMethod();

    String getIconMimeType();

    char getTransactionConfirmationDisplay();

    long getEnrollTimeout();

    long getVerifyTimeout();

    char getAttestationType();

    int getKeyLength();

    byte getPublicKeyAlgorithm();

    String getProtocolFormat();
}
