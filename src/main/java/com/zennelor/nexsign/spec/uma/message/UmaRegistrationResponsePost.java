/*
 * Carries the registration response sent back with the authenticator-generated assertions. The
 * identity fields, contextId, assertion list and target authenticators are fixed at construction.
 * Seven optional string fields, from assertion to appCertHash, start null and are filled
 * afterwards through plain setters. validate adds contextId and assertions checks on top of the
 * sender checks for system, username and deviceId.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

import com.google.common.base.Preconditions;

public class UmaRegistrationResponsePost extends UmaSendMessage {

    private final String              contextId;
    private final List<Assertion>     assertions;              // 인증기로 생성된 Assertion 값
    private final List<String>        targetAuthenticators;

    /**
     * These seven fields are not final and are never set by the constructor, so each stays null
     * until its setter runs; validate ignores all of them.
     */
    private String                    assertion;
    private String                    appId;
    private String                    authToken;
    private String                    deviceCertificate;
    private String                    certificate;
    private String                    pushRegId;
    private String                    appCertHash;

    public UmaRegistrationResponsePost(String organization,
                                       String system,
                                       String username,
                                       String deviceId,
                                       String contextId,
                                       List<Assertion> assertions,
                                       String serviceId,
                                       List<String> targetAuthenticators) {
        // The constructor lists deviceId before contextId and serviceId after assertions, but the
        // superclass takes serviceId then deviceId, so the arguments are reordered here.
        super(Actions.REGISTRATION,
              Phases.RESPONSE,
              organization, system, username, serviceId, deviceId);
        this.contextId = contextId;
        this.assertions = assertions;
        this.targetAuthenticators = targetAuthenticators;
    }

    @Override
    public void validate() {
        // Runs the sender checks first, so a null system, username or deviceId fails before
        // contextId is looked at.
        super.validate();
        Preconditions.checkState(contextId != null, "contextId is null");
        // Only null is rejected, so an empty assertion list passes; targetAuthenticators is never
        // checked and may be null.
        Preconditions.checkState(assertions != null, "assertions is null");
    }

    public String getAppCertHash() {
        return appCertHash;
    }

    public String getAppId() {
        return appId;
    }

    public String getAssertion() {
        return assertion;
    }

    public List<Assertion> getAssertions() {
        return assertions;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getContextId() {
        return contextId;
    }

    public String getDeviceCertificate() {
        return deviceCertificate;
    }

    public String getPushRegId() {
        return pushRegId;
    }

    public List<String> getTargetAuthenticators() {
        return targetAuthenticators;
    }

    public void setAppCertHash(String appCertHash) {
        this.appCertHash = appCertHash;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setDeviceCertificate(String deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

    public void setPushRegId(String pushRegId) {
        this.pushRegId = pushRegId;
    }
}
