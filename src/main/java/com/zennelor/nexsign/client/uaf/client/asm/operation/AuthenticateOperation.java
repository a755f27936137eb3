/*
 * Sends an Authenticate request to an ASM through the shared base request flow, carrying the
 * AuthenticateIn arguments and the given extension list.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.util.List;

public class AuthenticateOperation extends BaseAsmOperation {

    private static final String TAG = "c";

    public AuthenticateOperation(AuthenticateIn in, Messenger session, List<Extension> extensions) {
        super(in, session, extensions);
    }

    @Override
    public final String getOperationName() {
        return "Authenticate";
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    /**
     * execute waits up to five minutes for the ASM reply, instead of the base default of 30
     * seconds, before it returns null.
     */
    @Override
    public final int getTimeoutSeconds() {
        return 300;
    }
}
