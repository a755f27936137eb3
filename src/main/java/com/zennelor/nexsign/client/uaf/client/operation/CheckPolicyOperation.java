/*
 * Answers a CheckPolicy request by reporting whether this client could handle a Reg, Auth or Dereg
 * message, without performing it. isSelectorRequired validates the session and parses the protocol
 * message into one of three list fields, keyed by the stored operationType. run depends on that
 * call having set those fields. run then picks a request version, validates the facet, and filters
 * local authenticators against the request's policy. It replies with an empty response on success,
 * or a status code at the first failed step.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorPolicyFilter;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorSelection;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.common.base.Predicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

/**
 * Implementation of the CheckPolicy operation.
 * <p/>
 * UAF operation.
 */
public class CheckPolicyOperation extends BaseUafOperation {

    /**
     * Used as the tag for every log call in this class and returned by getLogTag.
     */
    private static final String logTag = "b";

    /**
     * Only one of these three lists is filled per call to isSelectorRequired, the one matching
     * operationType. run reads only that one.
     */
    private RegistrationRequestList registrationRequests;
    private AuthenticationRequestList authenticationRequests;
    private DeregistrationRequestList deregistrationRequests;
    /**
     * Set in isSelectorRequired from the parsed UafMessage. run switches on it, so it must not be
     * read before isSelectorRequired has run.
     */
    private String operationType;

    public CheckPolicyOperation(OperationArgs args) {
        super(args);
    }

    /**
     * Builds the candidate selections for an Auth request, each holding one authenticator. It
     * starts from the authenticator source's infos and drops those with no key IDs for appId. A
     * non-empty accepted-groups list hands the whole match to AuthenticatorPolicyFilter. Otherwise
     * only the disallowed list and, when transactions exist, transaction support are applied.
     */
    private List<AuthenticatorSelection> filterAuthenticators(Policy policy, String appId, List<Transaction> list) {
        Log.v(logTag, "filterAuthenticators(" + policy + ") is called");

        Messenger o2Messenger = this.session.messenger;

        // The infos are copied into a new ArrayList so that removeIf and the reassignment below
        // work on a local list, not the source's own.
        List<AuthenticatorInfo> filterTerminatedAuthenticators = new ArrayList<>(getAuthenticatorSource().getAuthenticatorInfos());
        // Drop authenticators that have no registration for this app
        Iterables.removeIf(filterTerminatedAuthenticators, new Predicate() {
            @Override
            public final boolean apply(Object object) {
                AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) object;
                // An authenticator survives only if getKeyIds returns at least one key ID for this
                // appId and its AAID through the session messenger.
                return getAuthenticatorSource().getKeyIds(appId, authenticatorInfo.getAaid(), o2Messenger).isEmpty();
            }
        });
        AuthenticatorPolicyFilter authenticatorPolicyFilter = new AuthenticatorPolicyFilter(appId, list, o2Messenger);
        // When accepted groups are present, the filter's result is returned as is. The
        // disallowed-list and transaction checks further down are then skipped.
        if (!policy.getAcceptedGroups().isEmpty()) {
            return authenticatorPolicyFilter.getAvailableAuthenticators(ImmutableList.copyOf(filterTerminatedAuthenticators), policy);
        }

        if (policy.getDisallowedList() != null) {
            filterTerminatedAuthenticators = authenticatorPolicyFilter.removeDisallowedAuthenticators(filterTerminatedAuthenticators, policy.getDisallowedList());
        }

        List<AuthenticatorSelection> selections = new ArrayList<>();
        Iterator iterator = filterTerminatedAuthenticators.iterator();
        // With no transaction list, each remaining authenticator becomes its own selection with no
        // further test.
        if (list == null) {
            while (iterator.hasNext()) {
                AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) iterator.next();
                selections.add(new AuthenticatorSelection().addAuthenticator(authenticatorInfo));
            }
            return selections;
        }
        while (iterator.hasNext()) {
            AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) iterator.next();
            // With a transaction list, an authenticator is kept only when the filter returns a
            // non-null transaction set for it.
            if (authenticatorPolicyFilter.getTransactionsFor(authenticatorInfo) != null) {
                selections.add(new AuthenticatorSelection().addAuthenticator(authenticatorInfo));
            }
        }
        return selections;
    }

    @Override
    protected final boolean isSelectorRequired() {
        // Returns false on any failure and fills the list field for the operation type on success.
        // run turns false into a PROTOCOL_ERROR status. Unlike DeregOperation, this requires
        // callerPackageName but not channelBindings.
        if (this.session == null || this.session.isValid() == false) {
            Log.e(logTag, "Invalid OperationArgs: " + this.session);

            return false;
        }

        OperationArgs args = this.session;
        if (args.uafMessage == null || args.callerPackageName == null) {
            Log.e(logTag, "OperationArgs is invalid");

            return false;
        }

        UafMessage uafMessage = UafMessage.fromJson(args.uafMessage);

        try {
            this.operationType = uafMessage.getOperationType();
            // Only Reg, Auth and Dereg are accepted. Any other type logs a warning and fails
            // validation.
            switch (this.operationType) {
                case "Reg":
                    registrationRequests = RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                case "Auth":
                    authenticationRequests = AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                case "Dereg":
                    deregistrationRequests = DeregistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                default:
                    Log.w(logTag, "Unsupported operation type on CheckPolicy(" + uafMessage.getOperationType() + ")");
                    return false;
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(logTag, "uafMessage.getUafProtocolMessage().fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed", e);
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
        ProtocolMessage protocolMessage;
        Policy policy = null;
        List<Transaction> list = null;
        int error;

        // Each failure path below logs the error value in hex, sends one status and returns.
        // Exactly one reply is sent per run.
        if (!isSelectorRequired()) {
            error = 197123;
            Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
            sendStatus(ErrorCode.PROTOCOL_ERROR, Integer.valueOf(error));
            return;
        } else {
            switch (this.operationType) {
                case "Reg":
                    // chooseMessageAsVersion picks one request from the list. A null result means
                    // no entry has a usable version and leads to UNSUPPORTED_VERSION below.
                    protocolMessage = chooseMessageAsVersion(registrationRequests.getRegistrationRequestList());
                    if (protocolMessage != null) {
                        policy = ((RegistrationRequest) protocolMessage).getPolicy();
                        break;
                    }
                    break;
                case "Auth":
                    protocolMessage = chooseMessageAsVersion(authenticationRequests.getAuthenticationRequestList());
                    if (protocolMessage != null) {
                        policy = ((AuthenticationRequest) protocolMessage).getPolicy();
                        // Only Auth requests carry a transaction list. For Reg, list stays null.
                        list = ((AuthenticationRequest) protocolMessage).getTransactionList();
                        break;
                    }
                    break;
                case "Dereg":
                    protocolMessage = chooseMessageAsVersion(deregistrationRequests.getDeregistrationRequestList());
                    // A Dereg check succeeds as soon as any request version matches. Facet and
                    // authenticator checks are not done for it.
                    if (protocolMessage != null) {
                        sendEmptyResponse();
                        return;
                    }
                    break;
                default:
                    protocolMessage = null;
                    break;
            }
            if (protocolMessage == null) {
                error = 196614;
                Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
                sendStatus(ErrorCode.UNSUPPORTED_VERSION, Integer.valueOf(error));
                return;
            }
            String appId = protocolMessage.getOperationHeader().getAppId();

            // The facet is checked against the request's app ID, the caller's origin and package,
            // and the request's protocol version. A null result rejects the caller.
            String facetId = getValidatedFacetId(
                    this.session.context,
                    appId,
                    this.session.origin,
                    this.session.callerPackageName,
                    protocolMessage.getOperationHeader().getUpv());
            if (facetId == null) {
                error = 196615;
                Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
                sendStatus(ErrorCode.UNTRUSTED_FACET_ID, Integer.valueOf(error));
                return;
            }

            // A missing or empty app ID falls back to the validated facet ID, so the key ID lookup
            // uses the caller's own facet.
            if (appId == null || appId.isEmpty()) {
                appId = facetId;
            }

            List<AuthenticatorSelection> filterMatchedAuthenticators;
            // Auth uses this class's filterAuthenticators, which checks registered key IDs and
            // transactions. Reg goes through the inherited filterMatchedAuthenticators.
            if (this.operationType.equals("Auth")) {
                filterMatchedAuthenticators = filterAuthenticators(policy, appId, list);
            } else {
                filterMatchedAuthenticators = filterMatchedAuthenticators(policy, appId, list);
            }

            // Both null and empty lists are treated as no suitable authenticator.
            if (filterMatchedAuthenticators == null || filterMatchedAuthenticators.isEmpty()) {
                error = 196613;
                Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
                sendStatus(ErrorCode.NO_SUITABLE_AUTHENTICATOR, Integer.valueOf(error));
                return;
            }
            sendEmptyResponse();
            return;
        }
    }
}
