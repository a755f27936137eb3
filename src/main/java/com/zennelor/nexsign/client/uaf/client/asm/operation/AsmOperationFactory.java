/*
 * Builds a deregister ASM operation on the given messenger session, so callers never touch the
 * package-private DeregisterOperation class.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;

public final class AsmOperationFactory {

    public static AsmOperation createDeregisterOperation(DeregisterIn in, Messenger clientSession) {
        return new DeregisterOperation(in, clientSession);
    }
}
