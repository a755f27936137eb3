/*
 * Builds the outgoing registration request that names the authenticators to target. The action and
 * phase are fixed to REGISTRATION and REQUEST, and the authorization code can be replaced after
 * construction.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;

public class UmaRegistrationRequestGet extends UmaSendMessage {

    private final List<String> targetAuthenticators; // AAID 문자열 목록
    /**
     * Not final, so setAuthorizationCode can swap the value after the message is built; validate
     * never checks it, so it may be null.
     */
    private       String       authorizationCode;   // 인증 서버로부터 수신한 토큰 또는 인증 서버로 송신할 코드 값

    public UmaRegistrationRequestGet(String organization,
                                     String system,
                                     String username,
                                     String deviceId,
                                     String serviceId,
                                     List<String> targetAuthenticators,
                                     String authorizationCode) {
        // The constructor takes deviceId before serviceId, but the superclass expects serviceId
        // first, so the two are passed in swapped order.
        super(Actions.REGISTRATION, Phases.REQUEST, organization, system, username, serviceId, deviceId);
        this.targetAuthenticators = targetAuthenticators;
        this.authorizationCode = authorizationCode;
    }

    @Override
    public void validate() {
        // The superclass checks system, username and deviceId first; an empty targetAuthenticators
        // list still passes.
        super.validate();
        Preconditions.checkState(targetAuthenticators != null, "targetAuthenticators is null");
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public List<String> getTargetAuthenticators() {
        return targetAuthenticators;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
}
