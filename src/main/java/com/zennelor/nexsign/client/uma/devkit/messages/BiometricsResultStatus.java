/*
 * Integer outcome codes for a biometric verification, from one to five, returned by the offline
 * verification activity.
 */
package com.zennelor.nexsign.client.uma.devkit.messages;

public final class BiometricsResultStatus {
    public static final int VERIFICATION_SUCCESS = 1;
    public static final int CANCEL = 2;
    public static final int NO_TEMPLATE = 3;
    public static final int VERIFICATION_ERROR = 4;
    public static final int INVALID_HASH = 5;
}
