/*
 * Holds per-type on/off flags for authenticators, each a nullable Boolean set once in the
 * constructor. Each has-method treats a null flag as enabled. Touching the field throws
 * NullPointerException when it is null, which the method catches and turns into true; otherwise it
 * unboxes the stored value. So an unset flag counts as activated, and only an explicit false turns
 * that type off.
 */
package com.zennelor.nexsign.client.uaf.authenticator.util;

public class CustomActivatedAuthenticators {

    private final Boolean pin;
    private final Boolean fingerprint;
    private final Boolean face;
    private final Boolean voice;
    private final Boolean facesait;
    private final Boolean faceandvoice;
    private final Boolean otp;
    private final Boolean sharedDevice;
    private final Boolean bioPrompt;
    private final Boolean userChoice;

    /**
     * Argument order differs from field order: face comes first and facesait is eighth, so callers
     * must follow this signature rather than the field list.
     */
    public CustomActivatedAuthenticators(Boolean face,Boolean voice,Boolean faceandvoice,Boolean pin,
                                         Boolean fingerprint,Boolean otp,Boolean sharedDevice ,Boolean facesait,
                                         Boolean bioPrompt, Boolean userChoice) {
        this.face = face;
        this.voice = voice;
        this.faceandvoice = faceandvoice;
        this.pin = pin;
        this.fingerprint = fingerprint;
        this.otp = otp;
        this.sharedDevice = sharedDevice;
        this.bioPrompt = bioPrompt;
        this.userChoice = userChoice;
        this.facesait = facesait;

    }

    /**
     * Example: pin null gives true, Boolean.FALSE gives false, Boolean.TRUE gives true; the other
     * has-methods follow the same pattern.
     */
    public boolean hasPin() {
        try {
            // Called only for its null check; the result is discarded.
            this.pin.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.pin;
    }

    public boolean hasFingerprint() {
        try {
            this.fingerprint.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.fingerprint;
    }

    public boolean hasVoice() {
        try {
            this.voice.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.voice;
    }

    public boolean hasFaceAndVoice() {
        try {
            this.faceandvoice.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.faceandvoice;
    }

    public boolean hasFacesait() {
        try {
            this.facesait.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.facesait;
    }

    public boolean hasFace() {
        try {
            this.face.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.face;
    }

    public boolean hasOtp() {
        try {
            this.otp.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.otp;
    }

    public boolean hasSharedDevice() {
        try {
            this.sharedDevice.getClass();
        } catch (NullPointerException e) {
            return true;
        }
        return this.sharedDevice;
    }
}
