package com.zennelor.nexsign.client.uaf.client.asm.operation;

import android.content.ComponentName;

import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;

/**
 * Meant to communicate with ASM.
 * <p/>
 * The caller should call:
 *
 * <pre>
 * AsmOperation a = ...;
 * a.withComponent(componentName);
 * AsmResponse result = a.execute();
 * </pre>
 *
 * Alternatively the component identification can be done by AAID:
 *
 * <pre>
 * AsmOperation a = ...;
 * AsmResponse result = a.executeForAaid(aaid);
 * </pre>
 */
public interface AsmOperation {

    AsmOperation withComponent(ComponentName c);

    /**
     * Blocks the calling thread until processResponse delivers the reply or the timeout expires.
     * Returns null on timeout, interruption, SecurityException or an unparsable reply.
     */
    AsmResponse execute();

    /**
     * Resolves both the component and the authenticator index from the registry before sending.
     * Returns null when either one is unknown.
     */
    AsmResponse executeForAaid(String aaid);

    String getOperationName();

    /**
     * Callback for the raw reply. It releases the thread waiting in execute, so it must be called
     * at most once per execution.
     */
    void processResponse(String response);
}
