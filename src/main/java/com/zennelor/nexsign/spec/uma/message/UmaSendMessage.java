/*
 * Base for outgoing messages, holding the sender identity: organization, system, username,
 * serviceId and deviceId. Subclasses pass the action and phase through the seven-argument
 * constructor and call super.validate before their own checks.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import com.google.common.base.Preconditions;

public abstract class UmaSendMessage extends UmaMessage {

    private String   organization;
    private String   system;
    private String   username;
    private String   serviceId;
    private String   deviceId;

    public UmaSendMessage(String organization, String system, String username, String serviceId, String deviceId) {
        // Delegates with a null action and phase, so messages built this way carry neither.
        this(null, null, organization, system, username, serviceId, deviceId);
    }

    public UmaSendMessage(Actions action, Phases phase,
                          String organization,
                          String system,
                          String username,
                          String serviceId,
                          String deviceId) {
        super(action, phase);
        this.organization = organization;
        this.system = system;
        this.username = username;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
    }

    @Override
    public void validate() {
        // Only these three fields are required; organization and serviceId may be null. A failure
        // throws IllegalStateException with the given message.
        Preconditions.checkState(system != null, "system(appId) is null");
        Preconditions.checkState(username != null, "username is null");
        Preconditions.checkState(deviceId != null, "deviceId is null");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOrganization() {
        return organization;
    }

    public String getServiceId() {
        return serviceId;
    }


    public String getSystem() {
        return system;
    }

    public String getUsername() {
        return username;
    }
}
