/*
 * Incoming response-phase authentication result holding a status code and an SSO token map. It
 * also holds optional follow-up requests, a next policy and an OTP. The map is fixed at
 * construction, while the follow-up fields are set through Lombok setters.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UmaAuthenticationResponseResult extends UmaReceiveMessage {
    private final Map<String, String> ssoToken;
    private List<Request> nextRequests;
    private String[][] nextPolicy;
    private String otp;

    public UmaAuthenticationResponseResult(Actions actions, String aaid, int umaStatusCode,
            Map<String, String> ssoToken) {
        super(actions, Phases.RESPONSE, aaid, umaStatusCode);
        this.ssoToken = ssoToken;
    }

    public UmaAuthenticationResponseResult(Actions actions, String aaid, int umaStatusCode,
            Map<String, String> ssoToken, String otp) {
        // Delegates so both constructors share one setup path, then adds the OTP.
        this(actions, aaid, umaStatusCode, ssoToken);
        this.otp = otp;
    }
}
