/*
 * Holds the key id, public key and two counters of one registration; the arrays are stored and
 * returned as passed, without copying.
 */
package com.zennelor.nexsign.client.common_secure_lib.vo;

public class RegistrationInfoData {
    private final byte[] keyId;
    private final byte[] uAuthPubKey;
    private final int regCounter;
    private final int signCounter;

    /**
     * The constructor takes signCounter before regCounter, the reverse of the field order, so
     * callers must pass the sign counter third.
     */
    public RegistrationInfoData(byte[] keyId, byte[] uAuthPubKey, int signCounter, int regCounter) {
        this.keyId = keyId;
        this.uAuthPubKey = uAuthPubKey;
        this.regCounter = regCounter;
        this.signCounter = signCounter;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public int getRegCounter() {
        return regCounter;
    }

    public int getSignCounter() {
        return signCounter;
    }

    public byte[] getuAuthPubKey() {
        return uAuthPubKey;
    }
}
