/*
 * Wraps a UAF protocol message and its channel bindings in a UAF_OPERATION intent through
 * BaseOperation. Once a UAF_OPERATION_RESULT reply passes the base checks, the reply's message
 * string goes to the listener's onComplete.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/**
 * An operation for ProcessUafOperation intent
 */
class ProcessUafOperation extends BaseOperation {
    private static final String TAG = "e";

    ProcessUafOperation(Activity activity, UafMessage message, String channelBindings, OperationCallback listener) {
        super(activity, "UAF_OPERATION", message, channelBindings);
        this.callback = listener;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    @Override
    protected final String getResultType() {
        return "UAF_OPERATION_RESULT";
    }

    @Override
    protected final void handleResult(Intent intent) {
        // The reply's message extra is passed on as it arrives, without parsing.
        notifyComplete(intent.getStringExtra("message"));
    }
}
