/*
 * Describes an authenticator by its aaid and a user verification code, both fixed at construction,
 * plus a policy name and a registration flag that can be set later. fromJson parses and validates
 * it, and toJson writes it back.
 */
package com.zennelor.nexsign.spec.uma.message.component;

import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.util.JsonHelper;

import checks.Checks;

public class UmaAuthenticatorData implements Message {
    private final String aaid;
    private final int userVerification;
    /**
     * These two fields are not set by the constructor or checked by validate, so they start as
     * null and false until their setters run.
     */
    private String policyName;
    private boolean registered;
    public UmaAuthenticatorData(String aaid, int userVerification) {
        this.aaid = aaid;
        this.userVerification = userVerification;
    }

    public static UmaAuthenticatorData fromJson(String json) {
        UmaAuthenticatorData data = JsonHelper.fromJson(json, UmaAuthenticatorData.class);
        data.validate();

        return data;
    }

    @Override
    public void validate() {
        Checks.require(aaid != null, "aaid is null");
        // Zero is the only rejected value, so any other int, including a negative one, passes.
        Checks.require(userVerification != 0, "userVerification is invalid");
    }

    public String getAaid() {
        return aaid;
    }

    public String getPolicyName() {
        return policyName;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
