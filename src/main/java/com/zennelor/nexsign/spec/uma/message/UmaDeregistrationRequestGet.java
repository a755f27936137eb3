/*
 * Outgoing deregistration request with the action fixed to DEREGISTRATION and the phase fixed to
 * REQUEST. It names the authenticators to remove.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;
import lombok.Getter;

@Getter
public class UmaDeregistrationRequestGet extends UmaSendMessage {
    private final List<String> targetAuthenticators;

    public UmaDeregistrationRequestGet(String sessionId, String trxId, String serviceId,
            String userId, String deviceId, List<String> targetAuthenticators) {
        // The session id fills the same superclass slot other send messages use for aaid.
        super(Actions.DEREGISTRATION, Phases.REQUEST, sessionId, trxId, serviceId, deviceId, userId);
        this.targetAuthenticators = targetAuthenticators;
    }

    @Override
    public void validate() {
        super.validate();
        // A null list throws IllegalArgumentException; an empty list passes.
        Preconditions.checkArgument(targetAuthenticators != null, "targetAuthenticator is null");
    }
}
