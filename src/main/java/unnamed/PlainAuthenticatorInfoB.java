/*
 * Fixed descriptor returned by ExecuteStepLauncherB. It matches PlainAuthenticatorInfo in every
 * value except three: its own AAID, the user verification method shared with
 * FingerprintAuthenticatorInfoB, and authenticator type 23. Like that class, it has zero timeouts,
 * zero attestation, matcher and display values, an empty MIME type and key protection 'D'.
 */
package unnamed;

public final class PlainAuthenticatorInfoB implements AuthenticatorDescriptor {
    @Override
    public final String getAaid() {
        return "53D5#1460";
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
        return '\u3e07';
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
        return Byte.parseByte("23");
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
