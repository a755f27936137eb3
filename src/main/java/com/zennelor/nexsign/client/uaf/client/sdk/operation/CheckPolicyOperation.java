package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/**
 * An operation for CheckPolicy intent
 */
class CheckPolicyOperation extends BaseOperation {
    private static final String TAG = "b";

    CheckPolicyOperation(Activity activity, UafMessage message, OperationCallback callback) {
        // The callback is assigned after the base constructor, so it is null while the base
        // constructor runs.
        super(activity, "CHECK_POLICY", message);
        this.callback = callback;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    @Override
    protected final String getResultType() {
        return "CHECK_POLICY_RESULT";
    }

    /**
     * Reached only when errorCode is 0 and RESULT_OK, so the error callback always gets 0 here.
     */
    @Override
    protected final void handleResult(Intent intent) {
        // a passed policy check is reported through the error callback with code 0
        notifyError((short) 0);
    }
}
