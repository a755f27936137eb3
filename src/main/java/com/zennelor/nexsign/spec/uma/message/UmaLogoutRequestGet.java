/*
 * Outgoing logout request that uses the superclass constructor without action or phase and adds
 * one SSO token. validate requires that token.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;

public class UmaLogoutRequestGet extends UmaSendMessage {
    private final String ssoToken;

    public UmaLogoutRequestGet(String sessionId, String trxId, String serviceId, String userId,
            String deviceId, String ssoToken) {
        super(sessionId, trxId, serviceId, deviceId, userId);
        this.ssoToken = ssoToken;
    }

    @Override
    public void validate() {
        super.validate();
        Preconditions.checkArgument(ssoToken != null, "ssoTokens is null");
    }

    /**
     * Returns the single token string despite the plural name.
     */
    public String getSsoTokens() {
        return ssoToken;
    }
}
