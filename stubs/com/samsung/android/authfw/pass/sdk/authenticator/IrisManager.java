package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.util.Size;
import android.view.View;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public class IrisManager {

    public static IrisManager getInstance(Context context) {
        // Always null, on every device.
        return null;
    }

    public Size getMinimumIrisViewSize() {
        return new Size(0, 0);
    }

    public void startIdentify(View preview, IrisAuthenticateListener listener) {
        throw new IllegalStateException("Samsung Pass is not available");
    }

    public interface IrisAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence message);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded(byte[] wrappedData);
    }
}
