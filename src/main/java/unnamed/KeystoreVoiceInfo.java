/*
 * Constant descriptor for the authenticator with type byte 7: every getter returns a literal, and
 * nothing is stored or computed between calls. Its values match VoiceSensoryInfo's except the AAID
 * and the user verification method value, and match PincodeInfo's except type, AAID, user
 * verification method and key length.
 */
package unnamed;

public final class KeystoreVoiceInfo implements AuthenticatorDescriptor {
    @Override
    public final byte getAuthenticatorType() {
        // Parsing a constant string always gives the same byte, 7; a malformed literal would throw
        // NumberFormatException on every call instead of failing compilation.
        return Byte.parseByte("7");
    }

    @Override
    public final String getAaid() {
        return "53D5#1531";
    }

    @Override
    public final char getKeyProtection() {
        return (char) 0x4C;
    }

    @Override
    public final char getMatcherProtection() {
        return (char) 0x02;
    }

    @Override
    public final char getUserVerificationMethod() {
        // 0x3E08 is the only user verification method value among these descriptors that is not
        // 0x3E07.
        return (char) 0x3E08;
    }

    @Override
    public final String getIconMimeType() {
        return "image/png";
    }

    @Override
    public final char getTransactionConfirmationDisplay() {
        return (char) 0x03;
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
        return (char) 0x0010;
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
