/*
 * Fingerprint descriptor for WBC storage; same type 4 as KeystoreFingerprintInfo, with a different
 * AAID and verification-method value.
 */
package unnamed;

public final class WbcFingerprintInfo extends FingerprintAuthenticatorInfoBase {
    @Override
    public final byte getAuthenticatorType() {
        return Byte.parseByte("4");
    }

    @Override
    public final String getAaid() {
        return "53D5#1410";
    }

    @Override
    public final char getUserVerificationMethod() {
        return 0x3e07;
    }
}
