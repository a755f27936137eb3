/*
 * Carries out a UAF registration request from parsing through to sending the response. run
 * validates and parses the session, picks the request whose version is supported, checks the facet
 * id, builds the final challenge and filters authenticators by the request's policy. With exactly
 * one match it calls onResult(0) directly; otherwise the matches go to a selector, which later
 * calls onResult with the chosen index, or null on cancel. onResult registers every authenticator
 * in the chosen selection through the ASM and turns the outputs into RegistrationResponseList JSON
 * for sendResponse. Each failure point reports its own status code.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorFilter;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.client.uaf.client.asm.operation.RegisterOperation;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorSelection;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.asm.RegisterOut;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Iterables;

class RegistrationOperation extends BaseUafOperation {
    private static final String TAG = "h";

    /**
     * Filled by isSelectorRequired; run takes one request from it by version.
     */
    private RegistrationRequestList requestList;
    /**
     * Chosen in run. onResult and its helpers read its username and operation header.
     */
    private RegistrationRequest registrationRequest;
    /**
     * Holds the final challenge from createFinalChallenge, not a response. It feeds both
     * RegisterIn and the finalChallenge of the response.
     */
    private String responseMessage;
    /**
     * The request's appId, replaced in run by the facet id when it is null or empty.
     */
    private String appId;
    private ChannelBinding channelBinding;
    /**
     * Set in run. The index the selector returns, or 0 for a single match, points into this list.
     */
    private List<AuthenticatorSelection> matchedAuthenticators;

    RegistrationOperation(final OperationArgs args) {
        super(args);
    }

    /**
     * Registers every authenticator in the chosen selection and collects the ASM responses keyed
     * by AAID. It is all-or-nothing: the first null response clears the map and returns it empty,
     * which onResult reports as 197124. Because the map is keyed by AAID, two authenticators with
     * the same AAID would keep only the later response.
     */
    private Map<String, AsmResponse> executeAsmOperations(int selectedIndex) {
        Log.v(TAG, "executeAsmOperations(" + " selectedIndex: " + selectedIndex + ") is called");
        final Map<String, AsmResponse> asmResponseList = new HashMap<>();

        AuthenticatorSelection matchedAuthenticator = matchedAuthenticators.get(selectedIndex);

        if (matchedAuthenticator == null) {
            Log.d(TAG, "selectedIndex is out of selectedIndex");
            return asmResponseList;
        }

        Set<AuthenticatorInfo> authenticatorInfos = matchedAuthenticator.getAuthenticators();
        List<Extension> extensions = registrationRequest.getOperationHeader().getExtensionList();

        for (AuthenticatorInfo authenticatorInfo : authenticatorInfos) {
            // The entry's statusCode goes into RegisterIn, or null when the selection has no entry
            // for this authenticator.
            AuthenticatorSelection.SelectionEntry entry = matchedAuthenticator.entries.get(authenticatorInfo);

            // Every authenticator registers against the same appId, username and final challenge,
            // so all assertions share one challenge.
            RegisterIn registerIn = RegisterIn.newBuilder(appId, registrationRequest.getUsername(),
                    responseMessage, entry == null ? null : entry.statusCode).build();
            RegisterOperation registerOperation = new RegisterOperation(registerIn, session.messenger, extensions);

            String aaid = authenticatorInfo.getAaid();
            AsmResponse asmResponse = executeAsmOperation(registerOperation, aaid);
            if (asmResponse == null) {
                Log.d(TAG, "executeAsmOperation(" + registerOperation + ", " + aaid + ") return NULL");
                asmResponseList.clear();

                return asmResponseList;
            } else {
                asmResponseList.put(aaid, asmResponse);
            }
        }

        return asmResponseList;
    }

    /**
     * Builds the response JSON from the ASM outputs. For each AAID it looks up the
     * AuthenticatorInfo, parses the RegisterOut, and builds an assertion. All assertions go into
     * one RegistrationResponse carrying the given header and final challenge, wrapped in a list
     * with one element. It returns null as soon as any ASM output fails to parse.
     */
    private String generateUafResponse(Map<String, AsmResponse> asmResponses, OperationHeader operationHeader,
                                        String finalChallenge) {
        Log.v(TAG, "generateUafResponse(" + asmResponses + ", " + operationHeader + ", " + finalChallenge
                + ") is called");

        final List<AuthenticatorRegistrationAssertion> assertions = new ArrayList<>();

        for (String key : asmResponses.keySet()) {
            String aaid = key;
            AsmResponse asmResponse = asmResponses.get(aaid);

            AuthenticatorRegistry registry = getAuthenticatorSource();

            final Collection<AuthenticatorInfo> authenticatorInfos = registry.authenticatorInfos.values();
            final AuthenticatorFilter filter = new AuthenticatorFilter(registry, aaid);
            // Returns the first registry entry the filter accepts for this AAID, or null when none
            // does.
            AuthenticatorInfo authenticatorInfo = Iterables.find(authenticatorInfos, filter, null);
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristics = authenticatorInfo.getTcDisplayPngCharacteristicList();

            RegisterOut registerOut;
            try {
                registerOut = RegisterOut.fromJson(asmResponse.getResponseData());
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG, "RegisterOut.fromJson(" + asmResponse.getResponseData() + ") is failed", e);
                return null;
            }

            // Runs only after RegisterOut has parsed, so an AAID whose output is malformed is
            // never purged.
            AuthenticatorRegistry.getInstance().purgeKeyIds(aaid);

            AuthenticatorRegistrationAssertion.Builder assertionBuilder = AuthenticatorRegistrationAssertion
                    .newBuilder(registerOut.getAssertionScheme(), registerOut.getAssertion())
                    .setExtensionList(asmResponse.getExtensionList());

            // The transaction-confirmation display characteristics are attached only when the
            // authenticator lists some; otherwise the field is left unset.
            if (!tcDisplayPngCharacteristics.isEmpty()) {
                assertionBuilder.setTcDisplayPNGCharacteristicList(tcDisplayPngCharacteristics);
            }

            assertions.add(assertionBuilder.build());
        }

        RegistrationResponse.Builder builder =
                RegistrationResponse.newBuilder(operationHeader, finalChallenge, assertions);

        RegistrationResponse response = builder.build();

        List<RegistrationResponse> responses = new ArrayList<>();
        responses.add(response);

        return RegistrationResponseList.newBuilder(responses).build().toJson();
    }

    @Override
    protected final String getLogTag() {
        return TAG;
    }

    /**
     * Returns true only when the session is valid and has a UAF message, channel bindings and a
     * caller package name. The message must also be of type "Reg", and both the request list and
     * the channel binding must parse. Each parse result is stored in a field for run.
     */
    @Override
    protected final boolean isSelectorRequired() {
        if (session == null || !session.isValid()) {
            Log.e(TAG, "Invalid OperationArgs: " + session);
            return false;
        }

        if (session.uafMessage == null
                || session.channelBindings == null
                || session.callerPackageName == null) {
            Log.e(TAG, "OperationArgs is invalid: " + session);
            return false;
        }

        UafMessage message;
        try {
            message = UafMessage.fromJson(session.uafMessage);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "UafMessage.fromJson(" + session.uafMessage + ") is failed", e);
            return false;
        }

        // The comparison is case-sensitive, so the type must be exactly "Reg".
        if (!message.getOperationType().equals("Reg")) {
            Log.w(TAG, "args.getOperationType() is NOT 'REG'");
            return false;
        }

        try {
            requestList = RegistrationRequestList.fromJson(message.getUafProtocolMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "RegistrationRequestList.fromJson(" + message.getUafProtocolMessage() + ") is failed", e);
            return false;
        }

        try {
            channelBinding = ChannelBinding.fromJson(session.channelBindings);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "ChannelBinding.fromJson(" + session.channelBindings + ") is failed", e);
            return false;
        }

        return true;
    }

    @Override
    public final void onResult(Integer selectedIndex) {
        Log.v(TAG, "Enter processSelectedAuthenticators(" + selectedIndex + ")");

        // A null index means the selector was cancelled, which is reported as USER_CANCELLED with
        // 196611.
        if (selectedIndex == null) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(196611));
            sendStatus(ErrorCode.USER_CANCELLED, 196611);
            return;
        }

        Map<String, AsmResponse> assertions = executeAsmOperations(selectedIndex);
        if (assertions.isEmpty()) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(197124));
            sendStatus(ErrorCode.UNKNOWN, 197124);
            return;
        }

        // This local shadows the field, so the field holding the final challenge is passed
        // explicitly through this.
        final String responseMessage = generateUafResponse(assertions, registrationRequest.getOperationHeader(),
                this.responseMessage);

        if (responseMessage == null) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(197124));
            sendStatus(ErrorCode.UNKNOWN, 197124);
            return;
        }

        sendResponse(responseMessage);
    }

    @Override
    public void run() {
        Log.v(TAG, "Run Registration(" + this.session + ")");

        if (!isSelectorRequired()) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(197123));
            sendStatus(ErrorCode.PROTOCOL_ERROR, 197123);
            return;
        }

        // A null result means no request in the list has a version this client supports.
        registrationRequest = (RegistrationRequest) chooseMessageAsVersion(requestList.getRegistrationRequestList());
        if (registrationRequest == null) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(196614));
            sendStatus(ErrorCode.UNSUPPORTED_VERSION, 196614);
            return;
        }

        final Context context = session.context;

        appId = registrationRequest.getOperationHeader().getAppId();

        // The facet id is validated from the caller's origin, package name and the request's appId
        // and upv. A null result stops with status 196615.
        final String facetId = getValidatedFacetId(context, appId, session.origin, session.callerPackageName,
                registrationRequest.getOperationHeader().getUpv());

        if (facetId == null) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(196615));
            sendStatus(ErrorCode.UNTRUSTED_FACET_ID, 196615);
            return;
        }

        // An empty appId defaults to the caller's facet id
        if (appId == null || appId.isEmpty()) {
            appId = facetId;
        }

        // This uses appId after the empty-value replacement above. For example, a request with an
        // empty appId builds its challenge with the facet id in both places.
        responseMessage = createFinalChallenge(appId, registrationRequest.getServerChallenge(), facetId,
                channelBinding);

        if (responseMessage == null) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(197136));
            sendStatus(ErrorCode.UNKNOWN, 197136);
            return;
        }

        // Only authenticators that meet the request's policy for this appId remain, and each list
        // element is one selectable choice.
        matchedAuthenticators = filterMatchedAuthenticators(registrationRequest.getPolicy(), appId, null);

        if (matchedAuthenticators == null || matchedAuthenticators.isEmpty()) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(196613));
            sendStatus(ErrorCode.NO_SUITABLE_AUTHENTICATOR, 196613);
            return;
        }

        // A single match skips the selector. With several matches, a failure to reach the selector
        // is reported like having no match, with status 196613.
        if (1 == matchedAuthenticators.size()) {
            Log.v(TAG, "mMatchedAuthenticatorsList size is 1");

            onResult(0);
        } else if (!sendAuthenticatorInfosToSelector(matchedAuthenticators)) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(196613));
            sendStatus(ErrorCode.NO_SUITABLE_AUTHENTICATOR, 196613);
        }
    }
}
