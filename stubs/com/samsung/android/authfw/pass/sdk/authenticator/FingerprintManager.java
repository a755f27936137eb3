package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.os.CancellationSignal;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public class FingerprintManager {

    public static FingerprintManager getInstance(Context context) {
        // Always null, on every device.
        return null;
    }

    public void startIdentify(CancellationSignal cancel, FingerprintAuthenticateListener listener) {
        throw new IllegalStateException("Samsung Pass is not available");
    }

    public boolean isInDisplaySensor() {
        return false;
    }

    public interface FingerprintAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errorString);

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationFailed();

        void onAuthenticationSucceeded();
    }
}
