/*
 * Fingerprint descriptor that overrides only the AAID, the user verification method and the
 * authenticator type (3); FingerprintAuthenticatorInfoBase supplies every other value.
 */
package unnamed;

public final class FingerprintAuthenticatorInfoA extends FingerprintAuthenticatorInfoBase {

    @Override
    public final String getAaid() {
        return "53D5#1500";
    }

    @Override
    public final char getUserVerificationMethod() {
        return '\u3e08';
    }

    @Override
    public final byte getAuthenticatorType() {
        return Byte.parseByte("3");
    }
}
