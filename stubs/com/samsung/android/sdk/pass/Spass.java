package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Pass SDK (not served). This device has no Samsung Pass: initialising
 * fails and no feature is enabled.
 */
public class Spass {

    public void initialize(Context context) throws SsdkUnsupportedException {
        // Always throws, on every device.
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
