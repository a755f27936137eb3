/*
 * Keystore fingerprint launcher returned by AuthenticatorFactory when Spass feature 3 is enabled,
 * with KeystoreFingerprintInfo as its descriptor.
 */
package unnamed;

public class KeystoreFingerprintLauncher extends FidoConnectorLauncher {
    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new KeystoreFingerprintInfo();
    }

    @Override
    public final String getAuthenticatorType() {
        return "fingerPrint_UID";
    }

    @Override
    public void run() {
    }
}
