/*
 * Outgoing request-phase authentication message that carries the authenticators to target, plus
 * optional transaction data with its type. Lombok generates setters only for the non-final fields,
 * so the authenticator list is fixed at construction. validate extends the inherited checks.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UmaAuthenticationRequestGet extends UmaSendMessage {
    /**
     * Must be non-null at validate time; an empty list still passes.
     */
    private final List<String> targetAuthenticators;
    private String txData;
    private String tcType;
    private String otpId;
    private String ssoToken;

    public UmaAuthenticationRequestGet(String aaid, String trxId, Actions actions, String serviceId,
            String userId, String deviceId, List<String> targetAuthenticators) {
        super(actions, Phases.REQUEST, aaid, trxId, serviceId, deviceId, userId);
        this.targetAuthenticators = targetAuthenticators;
    }

    public UmaAuthenticationRequestGet(String aaid, String trxId, Actions actions, String serviceId,
            String userId, String deviceId, List<String> targetAuthenticators, String txData, String tcType) {
        // Delegates first so the shared fields are set before the two optional values are added.
        this(aaid, trxId, actions, serviceId, userId, deviceId, targetAuthenticators);
        this.txData = txData;
        this.tcType = tcType;
    }

    @Override
    public void validate() {
        super.validate();
        Preconditions.checkArgument(targetAuthenticators != null, "targetAuthenticators is null");
        // txData and tcType must come as a pair: both null or both set. For example, txData "abc"
        // with tcType null throws IllegalArgumentException.
        Preconditions.checkArgument((txData == null && tcType == null) || (txData != null && tcType != null),
                "only one of txData and tcType is presented. it shoud be presented both.");
    }
}
