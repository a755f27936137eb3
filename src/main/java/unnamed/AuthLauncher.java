/*
 * Pairs an authenticator descriptor factory with a launch call that reports whether it started.
 */
package unnamed;

import android.content.Context;

public interface AuthLauncher extends Runnable {
    AuthenticatorDescriptor newDescriptor();

	boolean launchAuthenticator(Context context, int requestCode, String appId, String id, String userName);
}
