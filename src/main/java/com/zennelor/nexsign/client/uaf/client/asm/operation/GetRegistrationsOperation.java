/*
 * Sends a GetRegistrations request with no arguments or extensions to an ASM; execute waits at
 * most the base default of 30 seconds for the reply.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;

public class GetRegistrationsOperation extends BaseAsmOperation {

    private static final String TAG = "f";

    public GetRegistrationsOperation(Messenger session) {
        super(session);
    }

    @Override
    public final String getOperationName() {
        return "GetRegistrations";
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }
}
