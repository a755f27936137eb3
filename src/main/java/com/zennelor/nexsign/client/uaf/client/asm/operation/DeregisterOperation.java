/*
 * Sends a Deregister request with DeregisterIn arguments to an ASM; it has no timeout override, so
 * execute waits the base default of 30 seconds.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;

class DeregisterOperation extends BaseAsmOperation {

    private static final String TAG = "d";

    DeregisterOperation(DeregisterIn in, Messenger session) {
        super(in, session);
    }

    @Override
    public final String getOperationName() {
        return "Deregister";
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }
}
