package com.samsung.android.authfw.pass.common.args;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public class AuthenticateArgs {
    private final String[] values;
    private String additionalData;

    private AuthenticateArgs(String[] values, String additionalData) {
        this.values = values;
        this.additionalData = additionalData;
    }

    public static Builder newBuilder(String appId, String appVersion, String userId, String token, String bizCode,
                                     String authenticatorName) {
        return new Builder(new String[]{appId, appVersion, userId, token, bizCode, authenticatorName});
    }

    public static class Builder {
        private final String[] values;
        private String additionalData;

        private Builder(String[] values) {
            this.values = values;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public AuthenticateArgs build() {
            return new AuthenticateArgs(values, additionalData);
        }
    }
}
