/*
 * Fingerprint descriptor for keystore storage; it shares type 4 with WbcFingerprintInfo but has
 * its own AAID and verification-method value.
 */
package unnamed;

public final class KeystoreFingerprintInfo extends FingerprintAuthenticatorInfoBase {
    @Override
    public final byte getAuthenticatorType() {
        return Byte.parseByte("4");
    }

    @Override
    public final String getAaid() {
        return "53D5#1510";
    }

    @Override
    public final char getUserVerificationMethod() {
        return 0x3e08;
    }
}
