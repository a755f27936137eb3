package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung Pass SDK (not served): thrown because this device is not a Samsung one.
 */
public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
