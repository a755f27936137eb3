/*
 * Drives a client-side authentication. run validates and parses the caller's message, picks the
 * request for a supported version, checks the facet, derives the final challenge and finds the
 * authenticators that hold keys for the app. With exactly one match it goes straight to
 * onResult(0); with more it hands the list to the selector, and onResult receives the chosen
 * index. onResult makes one ASM Authenticate call per authenticator in the chosen selection and
 * then sends a single JSON response list or an error status. onResult reads fields that run sets,
 * so it works only after run has reached the matching step.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.asm.operation.AuthenticateOperation;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorPolicyFilter;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorSelection;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateOut;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorSignAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;
import com.google.common.collect.ImmutableList;

@SuppressWarnings("NullableProblems")
class AuthenticationOperation extends BaseUafOperation {

    private static final String TAG = "a";
    /**
     * Filled in run step E; the index that onResult receives points into this list.
     */
    private List<AuthenticatorSelection> matchedAuthenticators;
    /**
     * Set by isSelectorRequired and then used in run to pick the request.
     */
    private AuthenticationRequestList requestList;
    private ChannelBinding channelBinding;
    private AuthenticationRequest request;
    /**
     * Derived in run step D; it is sent to each authenticator and again in the final response.
     */
    private String finalChallenge;
    /**
     * Starts as the header's app id and becomes the facet id when that is null or empty; the key
     * lookups and the AuthenticateIn use this field.
     */
    private String appId;

    AuthenticationOperation(OperationArgs args) {
        super(args);
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // Check
    // authenticate the User
    //--------------------------------------------------------------------------------------------------------------------------
    private List<AuthenticatorSignAssertion> executeAsmOperations(int selectedIndex) {
        // Builds one sign assertion per authenticator in the chosen selection, all or nothing: any
        // missing or unparsable ASM reply clears the list. For example, with two authenticators
        // where the second ASM call returns null, the first assertion is discarded, and the empty
        // list makes onResult send an error status.
        Log.v(TAG, "executeAsmOperations(" + selectedIndex + ") is called");

        // 1. Checking the selected entry
        final AuthenticatorSelection filterOut = matchedAuthenticators.get(selectedIndex);
        List<AuthenticatorSignAssertion> result = new ArrayList<>();
        if (filterOut == null) {
            Log.d(TAG, "selectedIndex is out of selectedIndex");
            // An empty result makes onResult send an error status.
            return result;
        }

        // 2. Executing AuthenticateOperation(AuthenticateIn)
        for (AuthenticatorInfo info : filterOut.getAuthenticators()) {
            // A. Create AuthenticateIn with keyIds and appId, finalChallenge, transactions
            AuthenticateIn.Builder auth = AuthenticateIn.newBuilder(this.appId, finalChallenge);
            // The selection entry for this authenticator supplies its key ids and transactions;
            // when the entry is missing, null is passed for both.
            AuthenticatorSelection.SelectionEntry selectionEntry = filterOut.entries.get(info);
            auth.setKeyIdList(selectionEntry == null ? null : selectionEntry.keyIds);
            selectionEntry = filterOut.entries.get(info);
            auth.setTransaction(selectionEntry == null ? null : selectionEntry.transactions);

            // B. Execute AuthenticateOperation
            AuthenticateOperation asmOp = new AuthenticateOperation(
                    auth.build(),
                    session.messenger,
                    request.getOperationHeader().getExtensionList()
            );
            String aaid = info.getAaid();
            // A null reply stops the loop for the remaining authenticators and discards the
            // assertions already built.
            AsmResponse response = executeAsmOperation(asmOp, aaid);
            if (response == null) {
                Log.d(TAG, "executeAsmOperation(" + asmOp + ", " + aaid + ") return NULL");
                result.clear();
                return result;
            }
            AuthenticateOut out;
            try {
                out = AuthenticateOut.fromJson(response.getResponseData());
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG, "AuthenticateOut.fromJson(" + response.getResponseData() + ") is failed", e);
                result.clear();
                return result;
            }
            // The assertion carries the extensions from the ASM reply, not the ones sent in the
            // request.
            result.add(AuthenticatorSignAssertion.newBuilder(out.getAssertionScheme(), out.getAssertion())
                    .setExtensionList(response.getExtensionList())
                    .build());
        }

        return result;
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // definePolicy
    // Matched of Authenticator by using Policy
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected final List<AuthenticatorSelection> filterMatchedAuthenticators(final Policy policy, String appId, List<Transaction> transactionList) {
        // Returns one AuthenticatorSelection per usable authenticator. Copying into a new list
        // lets removeIf drop the authenticators with no key ids for this.appId without touching
        // the source's list. run passes this.appId as appId, so both app ids agree there.
        Log.v(TAG, "filterMatchedAuthenticators(" + policy + ") is called");

        final Messenger messenger = this.session.messenger;
        final List<AuthenticatorInfo> infos = new ArrayList<>(getAuthenticatorSource().getAuthenticatorInfos());
        Iterables.removeIf(infos, new Predicate<AuthenticatorInfo>() {
            @Override
            public boolean apply(AuthenticatorInfo input) {
                return AuthenticationOperation.this.getAuthenticatorSource()
                        .getKeyIds(AuthenticationOperation.this.appId, input.getAaid(), messenger).isEmpty();
            }
        });

        // 1. access & transaction_condition
        AuthenticatorPolicyFilter matchingAuthenticatorFilter = new AuthenticatorPolicyFilter(appId, transactionList, this.session.messenger);
        List<AuthenticatorInfo> matchedAuthenticatorInfoList;
        // A non-empty accepted-groups list hands the decision to the policy filter, and its
        // selections are returned as they are, skipping the building below; otherwise only the
        // disallowed list is applied.
        if (!policy.getAcceptedGroups().isEmpty()) {
            return matchingAuthenticatorFilter.getAvailableAuthenticators(
                    ImmutableList.copyOf(infos),
                    policy
            );
        } else {
            matchedAuthenticatorInfoList = (policy.getDisallowedList() != null)
                    ? matchingAuthenticatorFilter.removeDisallowedAuthenticators(infos, policy.getDisallowedList())
                    : infos;
        }

        // 2. Returning matched Authenticator list if set
        List<AuthenticatorSelection> matchedAuthenticatorSelectionList = new ArrayList<>();
        // With transactions, an authenticator is kept only if the filter returns a non-null
        // transaction list for it; for example, three remaining authenticators of which one yields
        // null give two selections.
        if (transactionList != null) {
            for (AuthenticatorInfo info : matchedAuthenticatorInfoList) {
                List<Transaction> matchedTransactionList = matchingAuthenticatorFilter.getTransactionsFor(info);
                if (matchedTransactionList != null) {
                    matchedAuthenticatorSelectionList.add(new AuthenticatorSelection()
                            .addAuthenticatorWithCriteria(
                                    info,
                                    matchedTransactionList,
                                    getAuthenticatorSource().getKeyIds(this.appId, info.getAaid(), messenger)
                            ));
                }
            }
        } else {
            // Without transactions, each remaining authenticator gets its own selection with null
            // transactions and its key ids.
            for (AuthenticatorInfo info : matchedAuthenticatorInfoList) {
                matchedAuthenticatorSelectionList.add(new AuthenticatorSelection()
                        .addAuthenticatorWithCriteria(
                                info, null, getAuthenticatorSource().getKeyIds(this.appId, info.getAaid(), messenger)
                        ));
            }
        }
        return matchedAuthenticatorSelectionList;
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // process response of Selector
    // start ASM to authenticate the User
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    public final void onResult(Integer selectedIndex) {
        // Receives an index into matchedAuthenticators; run calls it directly with 0 when only one
        // authenticator matched. A null index is reported as a user cancellation. Otherwise the
        // assertions are wrapped, with the request's header and the final challenge, into one
        // AuthenticationResponse inside a single-element list and sent as JSON.
        final String TAG_ = AuthenticationOperation.TAG;
        Log.v(TAG_, "Enter processSelectedAuthenticators(" + selectedIndex + ")");

        if (selectedIndex == null) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(196611));
            sendStatus(ErrorCode.USER_CANCELLED, 196611);
            return;
        }

        // 1. Execute Authenticator
        List<AuthenticatorSignAssertion> result = executeAsmOperations(selectedIndex);
        // Empty covers both a missing selection and any failed ASM call; all of these send the
        // same UNKNOWN status.
        if (result.isEmpty()) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(197136));
            sendStatus(ErrorCode.UNKNOWN, 197136);
            return;
        }

        // 2. Generate FinalResponse(FinalAuthenticationResponse)
        //     - Generate AuthenticationResponseList
        OperationHeader operationHeader = request.getOperationHeader();
        Log.v(TAG_, "generateUafResponse(" + operationHeader + ", " + finalChallenge + ", " + result + ") is called");
        AuthenticationResponse authenticationResponse = AuthenticationResponse.newBuilder(
                operationHeader,
                finalChallenge,
                result
        ).build();
        List<AuthenticationResponse> authenticationResponseList = new ArrayList<>();
        authenticationResponseList.add(authenticationResponse);
        final String finalResponse = AuthenticationResponseList.newBuilder(authenticationResponseList)
                .build()
                .toJson();

        // 3. Send the response
        sendResponse(finalResponse);
    }

    @Override
    protected final boolean isSelectorRequired() {
        // Returns true only when the arguments are valid, the operation type is exactly Auth, and
        // both the request list and the channel bindings parse. As side effects it stores
        // requestList and channelBinding for run, which turns false into a protocol error status.
        final String TAG_ = AuthenticationOperation.TAG;

        // 1. Validate OperationArgs
        OperationArgs args = this.session;
        if (args == null || !args.isValid()) {
            Log.e(TAG_, "Invalid OperationArgs: " + args);
            return false;
        }

        // 2. Parse UafMessage
        String uafMessage = args.uafMessage;

        // Checked on top of isValid because each of these three values is parsed here or used
        // later in run.
        if (uafMessage == null || args.channelBindings == null || args.callerPackageName == null) {
            Log.e(TAG_, "OperationArgs is invalid");
            return false;
        } else {
            // The operation type must equal Auth exactly, case included, before the protocol
            // message is parsed.
            UafMessage msg = UafMessage.fromJson(uafMessage);
            // Validate OperationType
            if (!msg.getOperationType().equals("Auth")) {
                Log.w(TAG_, "args.getOperationType() is NOT 'AUTH'");
                return false;
            }
            // Validate AuthenticationRequestList
            try {
                requestList = AuthenticationRequestList.fromJson(msg.getUafProtocolMessage());
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.e(TAG_, "AuthenticationRequestList.fromJson(" + msg.getUafProtocolMessage() + ") is failed", e);
                return false;
            }
        }

        // 3. Validate ChannelBinding
        try {
            channelBinding = ChannelBinding.fromJson(args.channelBindings);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG_, "ChannelBinding.fromJson(" + args.channelBindings + ") is failed", e);
            return false;
        }

        return true;
    }

    @Override
    protected final String getLogTag() {
        return TAG;
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // Main Logic of Authentication Operation
    // To authenticate the best of authenticator, request the selector.
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    public void run() {
        // Each failing step sends its own status code and stops. The steps run in a fixed order
        // because later ones read fields that earlier ones set: the parsed request list, the
        // chosen request, appId and the final challenge.
        final String TAG_ = AuthenticationOperation.TAG;
        Log.v(TAG_, "Run Authentication(" + this.session + ")");


        // 1. Validate parameters
        if (!isSelectorRequired()) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(197123));
            sendStatus(ErrorCode.PROTOCOL_ERROR, 197123);
            return;
        }

        // 2. Execute each operations by order
        // A. Choose the AuthenticationRequest item by version
        this.request = (AuthenticationRequest) chooseMessageAsVersion(requestList.getAuthenticationRequestList());
        if (request == null) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(196614));
            sendStatus(ErrorCode.UNSUPPORTED_VERSION, 196614);
            return;
        }

        // B. Validate Facet-Id with App-Id
        Context context = this.session.context;
        // The facet check below uses the header's app id as received, before any fallback replaces
        // it.
        this.appId = request.getOperationHeader().getAppId();
        OperationArgs args = this.session;
        String facetId = this.getValidatedFacetId(context, this.appId, args.origin, args.callerPackageName, request.getOperationHeader().getUpv());
        if (facetId == null) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(196615));
            sendStatus(ErrorCode.UNTRUSTED_FACET_ID, 196615);
            return;
        }

        // C. Fall back to the facet id when appId is empty
        if (this.appId == null || this.appId.isEmpty()) {
            // From here on, the final challenge and the key lookups use the facet id as the app
            // id.
            this.appId = facetId;
        }

        // D. Generate FinalChallenge
        this.finalChallenge = createFinalChallenge(this.appId, request.getServerChallenge(), facetId, channelBinding);
        if (finalChallenge == null) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(197136));
            sendStatus(ErrorCode.UNKNOWN, 197136);
            return;
        }

        // E. Check the Policy for Find list of authenticator metadata
        matchedAuthenticators = filterMatchedAuthenticators(
                request.getPolicy(),
                this.appId,
                request.getTransactionList()
        );
        // Authenticators without key ids for this app were removed during filtering, so an app
        // with no registered keys also ends up here.
        if (matchedAuthenticators == null || matchedAuthenticators.isEmpty()) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(196613));
            sendStatus(ErrorCode.NO_SUITABLE_AUTHENTICATOR, 196613);
            return;
        } else if (1 == matchedAuthenticators.size()) {
            // If authenticator item list are equal to '1'
            // , no need to request the selector.
            Log.v(TAG_, "mMatchedAuthenticatorsList size is 1");
            // Runs the ASM step on this thread and sends the result without showing a selector.
            onResult(0);
            return;
        }

        // F. Request the selector.
        boolean result = sendAuthenticatorInfosToSelector(matchedAuthenticators);
        // A failed hand-off to the selector sends the same status as finding no suitable
        // authenticator.
        if (!result) {
            Log.e(TAG_, "Occurred an error : " + Integer.toHexString(196613));
            sendStatus(ErrorCode.NO_SUITABLE_AUTHENTICATOR, 196613);
        }
    }
}
