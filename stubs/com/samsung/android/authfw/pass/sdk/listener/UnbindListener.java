package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public interface UnbindListener {
    void onFinished(int statusCode, AuthenticateResult result);
}
