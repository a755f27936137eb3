/*
 * Same shape as FingerprintAuthenticatorInfoA, with its own AAID and verification method;
 * FingerprintAuthenticatorInfoBase supplies the rest.
 */
package unnamed;

public final class FingerprintAuthenticatorInfoB extends FingerprintAuthenticatorInfoBase {

    @Override
    public final String getAaid() {
        return "53D5#1400";
    }

    @Override
    public final char getUserVerificationMethod() {
        return '\u3e07';
    }

    @Override
    public final byte getAuthenticatorType() {
        return Byte.parseByte("3");
    }

}
