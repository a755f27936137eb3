/*
 * Sends the completion status code and message to the FIDO client through a plain startActivity in
 * BaseOperation.launch, so no activity result is awaited.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;

import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/**
 * An operation for NotifyResult intent
 */
class NotifyResultOperation extends BaseOperation {
    private static final String TAG = "d";

    NotifyResultOperation(Activity activity, int code, UafMessage message) {
        super(activity, "UAF_OPERATION_COMPLETION_STATUS", message, code);
    }

    /**
     * Uses the base constructor that leaves the static client fields as they are.
     */
    NotifyResultOperation(int code, UafMessage message) {
        super("UAF_OPERATION_COMPLETION_STATUS", message, code);
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    @Override
    public boolean execute() {
        return launch();
    }
}
