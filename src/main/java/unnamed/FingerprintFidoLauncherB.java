/*
 * Identical to FingerprintFidoLauncher except that its descriptor is
 * FingerprintAuthenticatorInfoB; run is empty.
 */
package unnamed;

public class FingerprintFidoLauncherB extends FidoConnectorLauncher {

    @Override
    public AuthenticatorDescriptor newDescriptor() {
        return new FingerprintAuthenticatorInfoB();
    }

    @Override
    public final String getAuthenticatorType() {
        return "fingerPrint_NoUID";
    }

    @Override
    public void run() {}

}
