/*
 * Google sign-in settings built through the nested Builder, which defaults requestEmail to false
 * and clientId to null. build copies the builder's current values, so later builder calls don't
 * change a config already built.
 */
package googlelogin;

import java.io.Serializable;

import sns.SnsConfig;

/**
 * Google Config
 */
public class GoogleConfig extends SnsConfig implements Serializable {
    private boolean requestEmail;
    private String clientId;

    private GoogleConfig(Builder builder) {
        requestEmail = builder.requestEmail;
        clientId = builder.clientId;
    }

    public boolean isRequestEmail() {
        return requestEmail;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {
        private boolean requestEmail;
        private String clientId;

        public GoogleConfig build() {
            return new GoogleConfig(this);
        }

        public Builder setRequestEmail(boolean requestEmail) {
            this.requestEmail = requestEmail;
            // Returns the builder so the setters can be chained before build.
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }
    }
}
