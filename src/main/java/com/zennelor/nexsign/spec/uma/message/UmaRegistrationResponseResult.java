/*
 * Receive-side result of a registration response, with optional next requests and next policy.
 * validate is inherited, so only a non-null contextId and a non-zero status code are required.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

public class UmaRegistrationResponseResult extends UmaReceiveMessage {

    private List<Request> nextRequests;

    private String[][] nextPolicy;

    public UmaRegistrationResponseResult(String contextId, int umaStatusCode) {
        super(Actions.REGISTRATION, Phases.RESPONSE, contextId, umaStatusCode);
    }

    public String[][] getNextPolicy() {
        return nextPolicy;
    }

    public List<Request> getNextRequests() {
        return nextRequests;
    }

    /**
     * Returns this so calls can be chained, as in new UmaRegistrationResponseResult(ctx,
     * code).setNextPolicy(p).setNextRequests(r).
     */
    public UmaRegistrationResponseResult setNextPolicy(String[][] nextPolicy) {
        this.nextPolicy = nextPolicy;
        return this;
    }

    public UmaRegistrationResponseResult setNextRequests(List<Request> nextRequests) {
        this.nextRequests = nextRequests;
        return this;
    }
}
