/*
 * Fixed descriptor returned by ExecuteStepLauncher. Attestation type, matcher protection and
 * transaction display are all zero, both timeouts are 0 and the icon MIME type is empty. Key
 * protection is 'D' rather than the 'L' used by the fingerprint and PIN descriptors, the
 * authenticator type is 21 and the key length is 512.
 */
package unnamed;

public final class PlainAuthenticatorInfo implements AuthenticatorDescriptor {

    @Override
    public final String getAaid() {
        return "53D5#1560";
    }

    @Override
    public final char getAttestationType() {
        return '\0';
    }

    @Override
    public final long getEnrollTimeout() {
        return Long.parseLong("0");
    }

    @Override
    public final char getKeyProtection() {
        return 'D';
    }

    @Override
    public final char getMatcherProtection() {
        return '\0';
    }

    @Override
    public final String getIconMimeType() {
        return "";
    }

    @Override
    public final char getUserVerificationMethod() {
        return '\u3e08';
    }

    @Override
    public final char getTransactionConfirmationDisplay() {
        return '\0';
    }

    @Override
    public final long getVerifyTimeout() {
        return Long.parseLong("0");
    }

    @Override
    public final byte getAuthenticatorType() {
        return Byte.parseByte("21");
    }

    @Override
    public final int getKeyLength() {
        return Integer.parseInt("512");
    }

    @Override
    public final String getProtocolFormat() {
        return "UAFV1TLV";
    }

    @Override
    public final byte getPublicKeyAlgorithm() {
        return Byte.parseByte("5");
    }
}
