package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import lombok.Getter;

/**
 * Reply to the authenticator list request (UmaDiscoverRequestGet): the user's authenticators. It
 * belongs to none of the four actions.
 */
@Getter
public class UmaAuthenticatorsRequestReturn extends UmaReceiveMessage {
    private final List<UmaAuthenticatorData> authenticators;

    public UmaAuthenticatorsRequestReturn(String contextId, int umaStatusCode, List<UmaAuthenticatorData> authenticators) {
        // The action is null because this reply belongs to no action; the phase is REQUEST because
        // it answers the list request.
        super(null, Phases.REQUEST, contextId, umaStatusCode);
        this.authenticators = authenticators;
    }
}
