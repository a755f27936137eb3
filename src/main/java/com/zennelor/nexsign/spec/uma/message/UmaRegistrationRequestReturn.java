/*
 * Holds the server's answer to a registration request: the policy matrix and the system group. Its
 * receive-side base supplies contextId and the status code, and the request list is attached
 * afterwards through setRequests.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;

public class UmaRegistrationRequestReturn extends UmaReceiveMessage {

    /**
     * Not set by the constructor, so it stays null until setRequests is called.
     */
    private List<Request> requests;      // 인증기 등록을 위한 파라미터 값
    private final String[][] umaPolicy;       // 수신할 Assertion의 Types 및 AAID

    private final String systemGroup;

    public UmaRegistrationRequestReturn(String contextId, int umaStatusCode,
                                        String[][] umaPolicy,
                                        String systemGroup) {
        super(Actions.REGISTRATION, Phases.REQUEST, contextId, umaStatusCode);
        this.umaPolicy = umaPolicy;
        this.systemGroup = systemGroup;
    }

    @Override
    public void validate() {
        // The base check requires a non-null contextId and a non-zero status code; systemGroup and
        // requests are not checked.
        super.validate();
        Preconditions.checkState(umaPolicy != null, "umaPolicy is null");
    }

    public List<Request> getRequests() {
        return requests;
    }

    public String getSystemGroup() {
        return systemGroup;
    }

    /**
     * Returns the same array reference, so changes a caller makes show up in this message.
     */
    public String[][] getUmaPolicy() {
        return umaPolicy;
    }

    public void setRequests(List<Request> nextRequest) {
        this.requests = nextRequest;
    }
}
