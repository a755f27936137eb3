/*
 * Connector launcher that sends type "fingerPrint_NoUID" and uses a FingerprintAuthenticatorInfoA
 * descriptor; run does nothing.
 */
package unnamed;

public class FingerprintFidoLauncher extends FidoConnectorLauncher {

    @Override
    public AuthenticatorDescriptor newDescriptor() {
        return new FingerprintAuthenticatorInfoA();
    }

    @Override
    public final String getAuthenticatorType() {
        return "fingerPrint_NoUID";
    }

    @Override
    public void run() {}

}
