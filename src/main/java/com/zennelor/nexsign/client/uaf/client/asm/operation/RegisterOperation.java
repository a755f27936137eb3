/*
 * Sends a Register request with RegisterIn arguments and the given extensions to an ASM through
 * the shared base request flow.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.util.List;

public class RegisterOperation extends BaseAsmOperation {

    private static final String TAG = "g";

    public RegisterOperation(RegisterIn in, Messenger session, List<Extension> extensions) {
        super(in, session, extensions);
    }

    @Override
    public final String getOperationName() {
        return "Register";
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    /**
     * Waits up to five minutes for the ASM reply, instead of the base default of 30 seconds,
     * before execute returns null.
     */
    @Override
    public final int getTimeoutSeconds() {
        return 300;
    }
}
