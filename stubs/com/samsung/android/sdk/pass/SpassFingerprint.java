/*
 * Every method throws UnsupportedOperationException on any device, unlike the Samsung Pass SDK,
 * which throws it only where fingerprint is unsupported.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.util.SparseArray;

/**
 * Stand-in for the Samsung Pass SDK (not served). This device has no Samsung fingerprint reader:
 * every call fails as the SDK does there.
 */
public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    public SpassFingerprint(Context context) {
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Samsung Pass fingerprint is not supported on this device");
    }

    public boolean hasRegisteredFinger() {
        throw unsupported();
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean standby) {
        throw unsupported();
    }

    public void registerFinger(Context context, RegisterListener listener) {
        throw unsupported();
    }

    public SparseArray<String> getRegisteredFingerprintUniqueID() {
        throw unsupported();
    }

    public int getIdentifiedFingerprintIndex() {
        throw unsupported();
    }
}
