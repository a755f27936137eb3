/*
 * Performs a UAF Deregister request against each locally available authenticator. After validating
 * the session and parsing the request list and channel bindings, run picks a request version per
 * authenticator, 1.1 if supported, else 1.0. It validates the facet, works out the app ID, and
 * purges stored key IDs before sending a deregister command through the ASM. Any failed ASM call
 * clears the deregPartial flag, and the final reply is an empty response only if every call
 * succeeded.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.Authenticator;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.client.uaf.client.asm.operation.AsmOperation;
import com.zennelor.nexsign.client.uaf.client.asm.operation.AsmOperationFactory;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.List;

/**
 * Implementation of the Deregister operation.
 *
 * UAF operation.
 */
class DeregOperation extends BaseUafOperation {

    private static final String logTag = "e";

    /**
     * Filled by isSelectorRequired and read by run, so run must validate before touching it.
     */
    private DeregistrationRequestList deregistrationRequests;

    DeregOperation(OperationArgs args) {
        super(args);
    }

    /**
     * Runs on every call to run. It needs uafMessage and channelBindings, checks that the
     * operation type is Dereg, and parses the request list. Any failure returns false, which run
     * reports as PROTOCOL_ERROR.
     */
    @Override
    protected final boolean isSelectorRequired() {
        Log.v(logTag, "Run validateArgs(" + this.session + ")");

        if (this.session == null || this.session.isValid() == false) {
            Log.e(logTag, "Invalid OperationArgs: " + this.session);

            return false;
        }

        OperationArgs args = this.session;
        if (args.uafMessage == null || args.channelBindings == null) {
            Log.e(logTag, "OperationArgs is invalid");

            return false;
        }

        UafMessage uafMessage = UafMessage.fromJson(args.uafMessage);
        if (uafMessage.getOperationType().equals("Dereg") == false) {
            Log.w(logTag, "args.getOperationType() is NOT 'DEREG'");

            return false;
        }

        try {
            this.deregistrationRequests =
                    DeregistrationRequestList.fromJson(
                            uafMessage.getUafProtocolMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(logTag,
                    "DeregistrationRequestList.fromJson(" + uafMessage.getUafProtocolMessage()
                            + ") is failed",
                    e);
            return false;
        }

        // The channel bindings are parsed only to confirm they are well-formed JSON for
        // ChannelBinding. The parsed object is not kept.
        try {
            ChannelBinding.fromJson(args.channelBindings);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(logTag, "ChannelBinding.fromJson(" + args.channelBindings + ") is failed", e);
            return false;
        }

        return true;
    }

    @Override
    protected final String getLogTag() {
        return logTag;
    }

    @Override
    public void run() {
        // Starts true and becomes false after any ASM deregister call returns null. At the end it
        // decides between an empty response and a PROTOCOL_ERROR status.
        boolean deregPartial = true;
        int error;

        Log.v(logTag, "Run Deregistration(" + this.session + ")");

        if (this.isSelectorRequired()) {
            DeregistrationRequestList list = deregistrationRequests;
            // This first check only confirms that some request version is usable. The version used
            // for each authenticator is chosen again inside the loop.
            if (chooseMessageAsVersion(list.getDeregistrationRequestList()) == null) {
                error = 196614;

                Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
                sendStatus(ErrorCode.UNSUPPORTED_VERSION, error);

                return;
            }
        } else {
            error = 197123;

            Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
            sendStatus(ErrorCode.PROTOCOL_ERROR, error);

            return;
        }

        List<Authenticator> localAuthenticators = getAuthenticatorSource().getAvailableAuthenticators();

        for (Authenticator localAuthenticator : localAuthenticators) {
            boolean supportsUafV1_1 = false;

            // The OR over the list sets the flag if any listed version equals 1.1. Example: a list
            // of 1.0 and 1.1 gives true, and 1.0 alone gives false.
            for (Version v : localAuthenticator.getSupportedUafVersionList()) {
                supportsUafV1_1 |= v.equals(Version.newBuilder(1, 1).build());
            }

            // Prefer a 1.1 request when the authenticator supports it, else fall back to 1.0
            DeregistrationRequest deregistrationRequest = null;
            if (supportsUafV1_1) {
                deregistrationRequest =
                        (DeregistrationRequest) chooseMessageForVersion(
                                deregistrationRequests.getDeregistrationRequestList(),
                                Version.newBuilder(1, 1).build());
            }
            if (deregistrationRequest == null) {
                deregistrationRequest =
                        (DeregistrationRequest) chooseMessageForVersion(
                                deregistrationRequests.getDeregistrationRequestList(),
                                Version.newBuilder(1, 0).build());
            }

            // Skips this authenticator when no request matches a version it supports.
            if (deregistrationRequest == null) {
                continue;
            }
            String appId = deregistrationRequest.getOperationHeader().getAppId();

            String facetId = getValidatedFacetId(
                    this.session.context,
                    appId,
                    this.session.origin,
                    this.session.callerPackageName,
                    deregistrationRequest.getOperationHeader().getUpv());
            // Returning here ends the whole operation. Deregistrations already done for earlier
            // authenticators in this loop stay in effect.
            if (facetId == null) {
                error = 196615;

                Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
                sendStatus(ErrorCode.UNTRUSTED_FACET_ID, error);

                return;
            }

            // Unlike CheckPolicy, an empty app ID is replaced by a hash from getApkKeyHash for the
            // caller's package. A null hash stops the operation with UNKNOWN.
            if (appId == null || appId.isEmpty()) {
                OperationArgs args = this.session;
                appId = getApkKeyHash(args.context, args.callerPackageName);

                if (appId == null) {
                    error = 197140;
                    Log.e(logTag, "getHashOfSignature failed");
                    sendStatus(ErrorCode.UNKNOWN, error);

                    return;
                }
            }

            DeregisterIn deregIn;
            AsmOperation asmOperation;

            List<DeregisterAuthenticator> deregAuthenticatorList =
                    deregistrationRequest.getDeregAuthenticatorList();

            // An empty AAID in the first entry asks to deregister everything for this app on this
            // authenticator. That is allowed only with an empty key ID and an authenticator
            // supporting 1.1. Either condition failing gives PROTOCOL_ERROR.
            if (deregAuthenticatorList.get(0).getAaid().isEmpty()) {
                if (!deregAuthenticatorList.get(0).getKeyID().isEmpty() || !supportsUafV1_1) {
                    error = 197137;

                    Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
                    sendStatus(ErrorCode.PROTOCOL_ERROR, error);

                    return;
                }

                // An empty key ID in DeregisterIn makes this a deregister-all command for appId.
                deregIn = DeregisterIn.newBuilder(appId, "").build();
                asmOperation =
                        AsmOperationFactory.createDeregisterOperation(deregIn,
                                this.session.messenger);
                // Stored key IDs for the local AAID are purged before the ASM call, whatever the
                // call's result.
                AuthenticatorRegistry.getInstance().purgeKeyIds(localAuthenticator.getAaid());

                if (executeAsmOperation(asmOperation, localAuthenticator.getAaid()) == null) {
                    deregPartial = false;
                }
            } else {
                // Each entry whose AAID contains the local authenticator's AAID gets its own purge
                // and ASM call. Entries for other authenticators are ignored on this pass.
                for (DeregisterAuthenticator da : deregAuthenticatorList) {
                    if (da.getAaid().contains(localAuthenticator.getAaid())) {
                        // An empty key ID purges every key ID for that AAID. Otherwise only the
                        // one key ID under appId is purged.
                        if (da.getKeyID().isEmpty()) {
                            AuthenticatorRegistry.getInstance().purgeKeyIds(da.getAaid());
                        } else {
                            AuthenticatorRegistry.getInstance().purgeKeyId(appId, da.getAaid(), da.getKeyID());
                        }

                        deregIn = DeregisterIn.newBuilder(appId, da.getKeyID()).build();
                        asmOperation =
                                AsmOperationFactory.createDeregisterOperation(deregIn,
                                        this.session.messenger);

                        // As in the deregister-all branch, a null result is counted as a failure,
                        // but the loop goes on with the remaining entries and authenticators.
                        if (executeAsmOperation(asmOperation, da.getAaid()) == null) {
                            deregPartial = false;
                        }
                    }
                }
            }
        }

        // Success is reported only when no ASM call returned null.
        if (deregPartial) {
            sendEmptyResponse();
        } else {
            error = 197138;

            Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
            sendStatus(ErrorCode.PROTOCOL_ERROR, error);
        }
    }
}
