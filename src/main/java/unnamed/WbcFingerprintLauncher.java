/*
 * WBC fingerprint launcher returned by AuthenticatorFactory when Spass feature 3 is enabled,
 * paired with WbcFingerprintInfo.
 */
package unnamed;

public class WbcFingerprintLauncher extends FidoConnectorLauncher {
    @Override
    public final AuthenticatorDescriptor newDescriptor() {
        return new WbcFingerprintInfo();
    }

    @Override
    public final String getAuthenticatorType() {
        return "fingerPrint_UID";
    }

    @Override
    public void run() {
    }
}
