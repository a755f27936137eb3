/*
 * Holds the request and reply cycle shared by the ASM operations; subclasses supply only the
 * operation name, the log tag and optionally a timeout. execute puts the operation name, the fixed
 * ASM version 1.0, the authenticator index, the arguments and the extensions into a JSON request.
 * It passes that request to the messenger with itself as the callback, then blocks on a one-shot
 * latch. processResponse stores the raw reply and opens the latch, after which execute parses the
 * reply. executeForAaid first resolves the component and the authenticator index from the
 * authenticator registry, while withComponent sets the component directly and clears the index.
 */
package com.zennelor.nexsign.client.uaf.client.asm.operation;

import android.content.ComponentName;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorAaidFilter;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.common.base.Preconditions;

import com.google.common.collect.Iterables;

abstract class BaseAsmOperation implements AsmOperation {

    private static final Version ASM_VERSION = Version.newBuilder(1, 0).build();
    private final Messenger client;
    /**
     * Null unless executeForAaid found an index; withComponent resets it, so requests sent that
     * way carry no index.
     */
    private Short authenticatorIndex;
    private Message args;
    /**
     * Replaced on each execute call and counted down from the callback side; volatile so the
     * callback sees the latch created by execute.
     */
    private volatile CountDownLatch responseLatch;
    private volatile String response;
    private List<Extension> extensions;
    private ComponentName component = null;

    /**
     * The log tag is called before the subclass constructor body runs, which works because each
     * subclass returns a static constant tag.
     */
    BaseAsmOperation(Message args, Messenger client) {
        Log.v(getLogTag(), "Create operation with args(" + args + ")");
        this.args = args;
        this.client = client;
    }

    BaseAsmOperation(Message args, Messenger client, List<Extension> extensions) {
        Log.v(getLogTag(), "Create operation with args(" + args + ")");
        this.args = args;
        this.client = client;
        this.extensions = extensions;
    }

    /**
     * Used by operations without arguments; args and extensions stay null and are passed to the
     * request builder as null.
     */
    BaseAsmOperation(Messenger client) {
        this.client = client;
    }

    protected abstract String getLogTag();

    /**
     * Override if longer timeout should be used.
     */
    protected int getTimeoutSeconds() {
        return 30;
    }

    private String buildRequestJson() {
        return AsmRequest.newBuilder(getOperationName())
                .setAsmVersion(ASM_VERSION).setAuthenticatorIndex(authenticatorIndex)
                .setArgs(args).setExtensionList(extensions)
                .build()
                .toJson();
    }

    @Override
    public final AsmOperation withComponent(ComponentName c) {
        component = c;
        authenticatorIndex = null;
        return this;
    }

    @Override
    public final AsmResponse execute() {
        Log.v(getLogTag(), "execute() is called");

        try {
            // The latch must exist before the request is started, because processResponse counts
            // it down and would otherwise hit a null field.
            responseLatch = new CountDownLatch(1);
            client.startAsmRequest(buildRequestJson(), component, this);

            // A timeout ends the messenger session through finishAsmActivity before returning null. A late
            // reply then only counts down a latch nobody waits on.
            if (!responseLatch.await(getTimeoutSeconds(), TimeUnit.SECONDS)) {
                Log.w(getLogTag(), "sendAsmRequest(" + buildRequestJson() + ", " + component + ", " + this + ") is timeout");
                client.finishAsmActivity();
                return null;
            }

        } catch (InterruptedException e) {
            Log.e(getLogTag(), "AsmServiceAgent.process() occur InterruptedException ");
            return null;

        } catch (SecurityException e) {
            Log.e(getLogTag(), "AsmServiceAgent.process() occur SecurityException :" + e);
            return null;
        }

        try {
            // Reached only after the latch opened. The volatile field makes the reply written by
            // processResponse visible here.
            return AsmResponse.fromJson(response);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(getLogTag(), "AsmResponse.fromJson(" + response + ") is failed", e);
            return null;
        }
    }

    @Override
    public final AsmResponse executeForAaid(String aaid) {
        Log.v(getLogTag(), "execute(" + aaid + ") is called");
        // A null AAID throws NullPointerException here, unlike the lookup misses below, which
        // return null.
        Preconditions.checkNotNull(aaid, "aaid is NULL");

        AuthenticatorRegistry memoryRegistrar = AuthenticatorRegistry.getInstance();
        ComponentName name = memoryRegistrar.componentNames.get(aaid);
        if (name == null) {
            Log.w(getLogTag(), "No component name for AAID: " + aaid);
            Log.v(getLogTag(), "Authenticator list: \n" + memoryRegistrar);
            return null;
        }

        Iterable<AuthenticatorInfo> authenticators = memoryRegistrar.authenticatorInfos.values();
        // Iterables.find with a null default returns the first matching authenticator or null, so
        // when several match, the first in the map's value order wins.
        AuthenticatorInfo info = Iterables.find(authenticators, new AuthenticatorAaidFilter(memoryRegistrar, aaid), null);
        Short authenticatorIndex = info != null ? info.getAuthenticatorIndex() : null;
        if (authenticatorIndex == null) {
            Log.w(getLogTag(), "No authenticator index for AAID: " + aaid);
            Log.v(getLogTag(), "Authenticator list: \n" + memoryRegistrar);
            return null;
        }

        // Both fields are set only after both lookups succeed, so a failed lookup leaves the
        // earlier component and index unchanged.
        this.component = name;
        this.authenticatorIndex = authenticatorIndex;

        return execute();
    }

    @Override
    public final void processResponse(String response) {
        Log.v(getLogTag(), "processResponse(" + response + ")");
        // The reply is stored before countDown so the thread released from await reads it; a call
        // before execute has created the latch fails on the null field.
        this.response = response;
        responseLatch.countDown();
    }

    @Override
    public String toString() {
        return "UafAsmOperation{" +
                "mArgs=" + args +
                ", mAuthenticatorIndex=" + authenticatorIndex +
                ", mExtensions=" + extensions +
                ", mResponse='" + response + '\'' +
                '}';
    }
}
