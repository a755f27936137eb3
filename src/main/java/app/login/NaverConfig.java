/*
 * Holds the three client settings used to initialise the login SDK. The constructor is private, so
 * instances come only from the nested Builder: each setter returns the builder for chaining, and
 * build() copies the current values into a new instance. Later setter calls therefore leave
 * configs already built unchanged, and any value never set stays null.
 */
package app.login;

import java.io.Serializable;

import sns.SnsConfig;

/**
 * Naver Config
 */
public class NaverConfig extends SnsConfig implements Serializable {
    private String clientId;
    private String clientSecret;
    private String clientName;

    private NaverConfig(Builder builder) {
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        clientName = builder.clientName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getClientName() {
        return clientName;
    }

    public static class Builder {
        private String clientId;
        private String clientSecret;
        private String clientName;

        public NaverConfig build() {
            return new NaverConfig(this);
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setClientName(String clientName) {
            this.clientName = clientName;
            return this;
        }
    }
}
