/*
 * Holds the inputs of one UAF request from a calling app: the context, messenger, raw UAF message
 * JSON, origin, channel bindings, caller package and response code. The operations read the
 * package-private fields directly. Every field except operationType is fixed at construction, and
 * operationType is filled in later by OperationFactory.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.client.Messenger;

/**
 * Represent UAF operation request that comes from the FIDO conformant
 * application.
 */
public final class OperationArgs {
    final Context context;
    final Messenger messenger;
    final String uafMessage;
    final String origin;
    final String channelBindings;
    final String callerPackageName;
    final short responseCode;
    /**
     * Not final and not set by the constructor. OperationFactory.create writes it from the parsed
     * message, so it is null until then.
     */
    String operationType;

    public OperationArgs(Context context,
                         Messenger messenger,
                         String uafMessage,
                         String origin,
                         String channelBindings,
                         short responseCode,
                         String callerPackageName) {
        this.context = context;
        this.messenger = messenger;
        this.uafMessage = uafMessage;
        this.origin = origin;
        this.channelBindings = channelBindings;
        this.responseCode = responseCode;
        this.callerPackageName = callerPackageName;
    }

    /**
     * Only context and messenger are required here. Each operation checks the message fields it
     * needs itself.
     */
    public final boolean isValid() {
        return context != null && messenger != null;
    }

    @Override
    public final String toString() {
        return "OperationArgs{" +
                "mContext=" + context +
                ", mUafMessage='" + uafMessage + '\'' +
                ", mOrigin='" + origin + '\'' +
                ", mChannelBindings='" + channelBindings + '\'' +
                ", mCallerPackageName='" + callerPackageName + '\'' +
                ", mResponseCode=" + responseCode +
                ", mO2Messenger=" + messenger +
                '}';
    }
}
