/*
 * Incoming deregistration request reply with a status code, a system group and a noAuthentication
 * flag. Nested requests are attached afterwards through the generated setter. validate needs them,
 * so setNestedRequests, or a JSON field going through UmaMessage.fromJson, must supply them first.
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
@Setter
public class UmaDeregistrationRequestReturn extends UmaReceiveMessage {
    private final String systemGroup;
    private boolean noAuthentication;
    private List<Request> nestedRequests;

    public UmaDeregistrationRequestReturn(String sessionId, int umaStatusCode, String systemGroup) {
        super(Actions.DEREGISTRATION, Phases.REQUEST, sessionId, umaStatusCode);
        this.systemGroup = systemGroup;
        // The three-argument form makes authentication the default by leaving the flag false.
        this.noAuthentication = false;
    }

    public UmaDeregistrationRequestReturn(String sessionId, int umaStatusCode, String systemGroup,
            boolean noAuthentication) {
        super(Actions.DEREGISTRATION, Phases.REQUEST, sessionId, umaStatusCode);
        this.systemGroup = systemGroup;
        this.noAuthentication = noAuthentication;
    }

    @Override
    public void validate() {
        super.validate();
        // Null nestedRequests throws IllegalArgumentException even when status and group are
        // valid.
        Preconditions.checkArgument(nestedRequests != null, "nestedRequests is null");
    }
}
