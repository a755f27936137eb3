/*
 * Incoming request-phase authentication reply carrying a status code, a two-dimensional policy
 * array, a system group and optional nested requests. The authorization code can be set through
 * the generated setter. The nested requests are set through setRequests.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;
import lombok.Getter;
import lombok.Setter;

@Getter
public class UmaAuthenticationRequestReturn extends UmaReceiveMessage {
    private final String systemGroup;
    private final String[][] umaPolicy;
    @Setter private String authorizationCode;
    private List<Request> nestedRequests;

    public UmaAuthenticationRequestReturn(Actions actions, String aaid, int umaStatusCode,
            String[][] umaPolicy, String systemGroup) {
        super(actions, Phases.REQUEST, aaid, umaStatusCode);
        this.umaPolicy = umaPolicy;
        this.systemGroup = systemGroup;
    }

    public void setRequests(List<Request> nestedRequests) {
        this.nestedRequests = nestedRequests;
    }

    @Override
    public void validate() {
        super.validate();
        // Only umaPolicy is required here; nestedRequests and authorizationCode may stay null.
        Preconditions.checkArgument(umaPolicy != null, "umaPolicy is null");
    }
}
