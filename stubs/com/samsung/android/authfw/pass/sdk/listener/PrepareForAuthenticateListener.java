package com.samsung.android.authfw.pass.sdk.listener;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public interface PrepareForAuthenticateListener {
    void onFinished(int statusCode);
}
