/*
 * Outgoing response-phase authentication message carrying a context id and the assertion list,
 * with optional tokens and app identity fields filled through Lombok setters. The phase is fixed
 * to RESPONSE and the action comes from the caller.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UmaAuthenticationResponsePost extends UmaSendMessage {
    private final String contextId;
    private final List<Assertion> assertions;
    private String authorizationCode;
    private String otpId;
    private String authToken;
    private String appId;
    private String appCertHash;
    /**
     * Starts at 0 unless set.
     */
    private int passStatusCode = 0;

    public UmaAuthenticationResponsePost(Actions actions, String aaid, String trxId, String userId,
            String deviceId, String contextId, List<Assertion> assertions, String authorizationCode) {
        super(actions, Phases.RESPONSE, aaid, trxId, userId, authorizationCode, deviceId);
        this.contextId = contextId;
        this.assertions = assertions;
    }

    @Override
    public void validate() {
        // Checks only contextId and assertions. super.validate is not called, so inherited fields
        // are not checked by this method.
        Preconditions.checkArgument(contextId != null, "contextId is null");
        Preconditions.checkArgument(assertions != null, "assertions is null");
    }
}
