/*
 * Fixed descriptor for the TisrFidoLauncher authenticator. Every getter returns a constant,
 * several of them parsed from string literals on each call.
 */
package unnamed;

public final class TisrAuthenticatorInfo implements AuthenticatorDescriptor {
    @Override
    public final byte getAuthenticatorType() {
        // Type 9 is the key under which AuthenticatorManager files this descriptor and its
        // launcher.
        return Byte.parseByte("9");
    }

    @Override
    public final String getAaid() {
        return "53D5#1561";
    }

    @Override
    public final char getKeyProtection() {
        return 0x4c;
    }

    @Override
    public final char getMatcherProtection() {
        return 0x0002;
    }

    @Override
    public final char getUserVerificationMethod() {
        return 0x3e08;
    }

    @Override
    public final String getIconMimeType() {
        return "image/png";
    }

    @Override
    public final char getTransactionConfirmationDisplay() {
        return 0x03;
    }

    @Override
    public final long getEnrollTimeout() {
        return Long.parseLong("540");
    }

    @Override
    public final long getVerifyTimeout() {
        return Long.parseLong("960");
    }

    @Override
    public final char getAttestationType() {
        return 0x0010;
    }

    @Override
    public final int getKeyLength() {
        return Integer.parseInt("8");
    }

    @Override
    public final byte getPublicKeyAlgorithm() {
        return Byte.parseByte("5");
    }

    @Override
    public final String getProtocolFormat() {
        return "UAFV1TLV";
    }
}
