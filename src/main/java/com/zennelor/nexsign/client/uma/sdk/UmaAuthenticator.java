/*
 * Describes one authenticator as a serializable value holding a name, a registered flag and an
 * optional AAID. The name is fixed at construction, either passed in directly or mapped from an
 * int type code. The flag can be changed later through setRegistered. The AAID stays null when a
 * constructor without it is used.
 */
package com.zennelor.nexsign.client.uma.sdk;

import com.zennelor.nexsign.client.uma.sdk.common.UMAConstants;

import java.io.Serializable;

public class UmaAuthenticator implements Serializable {
    static final long serialVersionUID = 9103658319690261655L;

    public static final int FACE_VOICE_VERIFICATION = 8;

    private final String name;
    private boolean registered;
    private String aaid;


    public UmaAuthenticator(final int type, final boolean registered) {
        this.name = mapTypeToName(type);
        this.registered = registered;
    }

    public UmaAuthenticator(final int type, final boolean registered, String aaid) {
        this.name = mapTypeToName(type);
        this.registered = registered;
        this.aaid = aaid;
    }

    public UmaAuthenticator(final String name, final boolean registered) {
        this.name = name;
        this.registered = registered;
    }

    public UmaAuthenticator(final String name, final boolean registered, String aaid) {
        this.name = name;
        this.registered = registered;
        this.aaid = aaid;
    }

    /**
     * Maps the int codes 2, 8, 16 and 64 to the uaf- fingerprint, voice, face and iris names. Any
     * other code, for example 4, returns null, so getName() can return null for an instance built
     * from an int.
     */
    private String mapTypeToName(int type) {
        switch (type) {
            case 2:
                return UMAConstants.UMA_AUTHENTICATOR_TYPE_FINGERPRINT;
            case 8:
                return UMAConstants.UMA_AUTHENTICATOR_TYPE_VOICE;
            case 16:
                return UMAConstants.UMA_AUTHENTICATOR_TYPE_FACE;
            case 64:
                return UMAConstants.UMA_AUTHENTICATOR_TYPE_IRIS;
            default:
                return null;
        }
    }

    public String getAaid() {
        return aaid;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
