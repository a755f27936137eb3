/*
 * Outgoing deregistration response that carries a single Assertion and a context id, with the
 * action and phase fixed. Token and app fields come from Lombok setters. No validate override
 * exists here, so only inherited checks apply.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UmaDeregistrationResponsePost extends UmaSendMessage {
    private final String contextId;
    private final Assertion assertion;
    private String authToken;
    private String appId;
    private String appCertHash;

    public UmaDeregistrationResponsePost(String sessionId, String trxId, String serviceId,
            String userId, String deviceId, String contextId, Assertion assertion) {
        super(Actions.DEREGISTRATION, Phases.RESPONSE, sessionId, trxId, serviceId, deviceId, userId);
        this.contextId = contextId;
        this.assertion = assertion;
    }
}
