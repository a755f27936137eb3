/*
 * Holds the server's final deregistration result; its action is fixed as DEREGISTRATION and its
 * phase as RESPONSE.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Final deregistration result; nestedRequests holds the UAF deregistration request for the client.
 */
@Getter
@Setter
public class UmaDeregistrationResponseResult extends UmaReceiveMessage {
    /**
     * No constructor parameter fills this list; it stays null until the Lombok setter or
     * deserialization sets it.
     */
    private List<Request> nestedRequests;

    public UmaDeregistrationResponseResult(String contextId, int umaStatusCode) {
        super(Actions.DEREGISTRATION, Phases.RESPONSE, contextId, umaStatusCode);
    }
}
