/*
 * Integer outcome codes: zero for failed, one for success, two for cancel.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.shareddevice;

public class SdInternalStatus {
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
}
