package com.samsung.android.authfw.pass.sdk;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */

import android.app.Activity;
import android.content.Context;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;

public class PassService {

    private static final PassService INSTANCE = new PassService();

    public static PassService getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing here; no update screen is shown.
     */
    public static void updateSamsungPass(Activity activity) {
    }

    public void initialize() throws PassUnsupportedException {
        throw new PassUnsupportedException(PassUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    /**
     * The calls below that need the service throw this unchecked error instead of calling their
     * listener.
     */
    private static IllegalStateException unavailable() {
        return new IllegalStateException("Samsung Pass is not available");
    }

    public int getState() {
        throw unavailable();
    }

    public int getVersion() {
        return 0;
    }

    public void registerAuthenticator(String name) {
        throw unavailable();
    }

    public boolean isSupportedAuthenticator(String name) {
        return false;
    }

    public boolean isEnabledAuthenticator(String name) {
        return false;
    }

    public void prepareForBind(AuthenticateArgs args, PrepareForBindListener listener) {
        throw unavailable();
    }

    public void prepareForAuthenticate(AuthenticateArgs args, PrepareForAuthenticateListener listener) {
        throw unavailable();
    }

    public void prepareForUnbind(AuthenticateArgs args, PrepareForUnbindListener listener) {
        throw unavailable();
    }

    public void bind(BindListener listener, byte[] wrappedObject) {
        throw unavailable();
    }

    public void authenticate(String authenticator, AuthenticateListener listener, byte[] wrappedObject) {
        throw unavailable();
    }

    public void unbind(UnbindListener listener, byte[] wrappedObject) {
        throw unavailable();
    }

    public void bind(AuthenticateArgs args, BindListener listener) {
        throw unavailable();
    }

    public void authenticate(AuthenticateArgs args, AuthenticateListener listener) {
        throw unavailable();
    }

    public void unbind(AuthenticateArgs args, UnbindListener listener) {
        throw unavailable();
    }
}
