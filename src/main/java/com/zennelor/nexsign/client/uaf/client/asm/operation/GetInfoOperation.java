/*
 * Sends a GetInfo request with no arguments to an ASM, using the messenger-only base constructor
 * and the default 30-second reply timeout.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;

public class GetInfoOperation extends BaseAsmOperation {

    private static final String TAG = "e";

    public GetInfoOperation(Messenger session) {
        super(session);
    }

    @Override
    public final String getOperationName() {
        return "GetInfo";
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }
}
