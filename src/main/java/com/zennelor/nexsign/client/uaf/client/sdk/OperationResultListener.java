package com.zennelor.nexsign.client.uaf.client.sdk;

import android.content.Intent;

/**
 * Receives the result of a request started through {@link UafClient} without an activity result.
 */
public interface OperationResultListener {

    /**
     * Takes the same arguments as Activity.onActivityResult, so one result handler can serve both
     * paths.
     */
    void onOperationResult(int requestCode, int resultCode, Intent data);
}
