package com.samsung.android.authfw.pass.common.args;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public class AuthenticateResult {
    private String svcAuthToken;
    private String bindAssertion;
    private String deviceRootKeyCert;
    private String accountKeyCert;

    public String getSvcAuthToken() {
        return svcAuthToken;
    }

    public String getBindAssertion() {
        return bindAssertion;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public String getAccountKeyCert() {
        return accountKeyCert;
    }
}
