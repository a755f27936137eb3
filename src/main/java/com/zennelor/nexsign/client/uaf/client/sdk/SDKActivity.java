/*
 * Runs a UAF registration, authentication, deregistration, policy check or discovery in a
 * transparent activity, and splits authenticators into those whose AAID contains
 * BaseOperation.clientVendorId and all others. onCreate reads the request and its policy and
 * starts the first step. Each later step carries a request code and continues in onActivityResult,
 * which dispatches on that code with its low four bits removed. For Reg and Auth the flow merges
 * the client's and the SDK's discovered authenticators, checks the policy for each candidate in
 * turn, and groups those that passed by the policy's accepted groups. It then lets the user pick a
 * group and runs the operation, in two steps when a group mixes vendor and other AAIDs, merging
 * the two responses. Progress lives in instance fields shared by these steps, so they must run in
 * this order, and each outcome is set as the activity result and, in many paths, also handed to
 * the UafClient listener.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.config.FidoClientLocator;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.BaseOperation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operations;
import com.zennelor.nexsign.client.uaf.client.sdk.selection.AuthenticatorGroup;
import com.zennelor.nexsign.client.uaf.client.sdk.selection.AuthenticatorMatcher;
import com.zennelor.nexsign.client.uaf.client.sdk.selection.CriteriaMatcher;
import com.zennelor.nexsign.client.uaf.client.sdk.ui.AuthenticatorInfoMessage;
import com.zennelor.nexsign.client.uaf.client.sdk.ui.AuthenticatorSelector;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorSignAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.base.Predicate;
import com.google.common.base.Preconditions;

import com.google.common.collect.Iterables;
import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

/**
 * Keeps all progress in instance fields between sub-operations; every result returns through
 * onActivityResult, which relies on the fields being in the state the previous step left them in.
 */
public class SDKActivity extends Activity {

    private static final String TAG = SDKActivity.class.getSimpleName();
    /**
     * Static field set to the newest instance in onCreate, so other code can reach the running
     * activity through it.
     */
    public static Context currentActivity;

    /**
     * Index stamped into each AuthenticatorInfo built by toAuthenticatorInfo and then incremented,
     * so infos converted in order get 0, 1, 2 across both discovery results of one activity.
     */
    private int infoCounter = 0;
    /**
     * Compared against Reg, Auth, Dereg, CHECK_POLICY and DISCOVER; it comes from the
     * UAFIntentType extra or, when that is absent, from the parsed message, and later switches
     * branch on it.
     */
    private String operationType;
    /**
     * The caller's UAF request; every build*Message call parses a fresh copy from its JSON, so
     * narrowing the message for one step never changes the base used by the next step.
     */
    private UafMessage uafMessage;
    /**
     * Created in onCreate for Reg, Auth and Dereg; the predicates in getAcceptedAaids and in the
     * build helpers call it, so those run only after one of these types was set up.
     */
    private CriteriaMatcher matcher;

    /**
     * Read from the next_policy extra; when true, candidate groups are sorted with
     * UserVerificationComparator, and an Auth failure moves on to the next group instead of
     * showing the selector.
     */
    private boolean nextPolicy;
    /**
     * Groups returned by AuthenticatorMatcher for the authenticators that passed the policy check;
     * the index returned by the selector and candidateIndex both refer into this list.
     */
    private List<AuthenticatorGroup> candidates;
    /**
     * Position in selectedInfos of the candidate whose policy is being checked;
     * computeCandidateInfos sets it to 0 and the 9024 branch advances it until it reaches
     * selectedInfos.size().
     */
    private int selectedIndex = -1;
    /**
     * Next group tried after a failed 4384 result for Auth with nextPolicy; it starts at 0,
     * matching the group that startSelectedOperation(0) runs first.
     */
    private int candidateIndex = 0;
    /**
     * AAIDs that do not contain BaseOperation.clientVendorId, saved by the first step so that the
     * second step, started with a null argument, can run on them.
     */
    private List<String> nonSdsAaids;
    /**
     * Protocol message of the first step's response in a two-step operation; when set,
     * handleOperationResponse merges it with the second response, and a Reg failure deregisters
     * what it registered.
     */
    private String previousMessage;
    /**
     * Authenticators from the 21472 discovery result, converted to AuthenticatorInfo; null until
     * that result arrives, and then used to skip duplicates and to supply client candidates.
     */
    private List<AuthenticatorInfo> discoveredInfos = null;
    /**
     * Discovery data from the 21472 result, used for the version and vendor fields of a DISCOVER
     * reply when the 21456 result carries none.
     */
    private DiscoveryData discoveryData;
    /**
     * Candidates accepted by the policy: client infos whose AAID contains the vendor id first,
     * then SDK infos; the policy check walks this list one entry at a time.
     */
    private List<AuthenticatorInfo> selectedInfos = null;
    /**
     * Candidates whose policy check returned errorCode 0; cleared each time computeCandidateInfos
     * runs, and matched against the accepted groups once every check is done.
     */
    private List<AuthenticatorInfo> successfulInfos = null;
    /**
     * Policy of the selected Reg or Auth request; it stays null for other operation types, and
     * getAcceptedAaids then returns null.
     */
    private Policy policy = null;
    /**
     * Set when every AAID of the chosen group contains the vendor id; the 4400 branch then answers
     * the 4401 result at once instead of starting a second step.
     */
    private boolean allSdsAuthenticators = false;
    /**
     * Error code of a failed first deregistration step; a second failure while it is non-zero ends
     * the activity and resets it to 0.
     */
    private short lastErrorCode = 0;
    /**
     * The caller's request code from the requestCode extra, handed back unchanged to the UafClient
     * listener by notifyOperationResult.
     */
    private int requestCode = 0;

    /**
     * Orders a group before another when it holds an authenticator with user verification bit 0x2 set.
     */
    private static final class UserVerificationComparator implements Serializable, Comparator<AuthenticatorGroup> {
        @Override
        public int compare(AuthenticatorGroup a, AuthenticatorGroup b) {
            // Only b is inspected: the result is 1 if any of b's authenticators has bit 0x2 in its
            // user verification and -1 otherwise, so 0 is never returned and the contents of a do
            // not change the result. Example: b with userVerification 0x6 gives 1, because 0x6 & 2
            // == 2.
            for (AuthenticatorInfo method : b.getAuthenticators()) {
                if ((method.getUserVerification() & 2) == 2) {
                    return 1;
                }
            }

            return -1;
        }
    }

    /**
     * Converts the merged AuthenticatorInfo list and the version data into the client message
     * types and packs them as a DISCOVER_RESULT intent with errorCode 0. Each info maps field for
     * field, except the authenticator index, which is not carried over.
     */
    private static Intent buildDiscoverIntent(List<AuthenticatorInfo> authInfoList, List<Version> upvList, String clientVendor, Version clientVersion) {
        ArrayList<com.zennelor.nexsign.client.uaf.client.common.message.Authenticator> authenticators = new ArrayList<>();
        for (AuthenticatorInfo info : authInfoList) {
             com.zennelor.nexsign.client.uaf.client.common.message.Authenticator auth = com.zennelor.nexsign.client.uaf.client.common.message.Authenticator.newBuilder(
                     info.getTitle(),
                     info.getAaid(),
                     info.getDescription(),
                     info.getAsmVersionList(),
                     info.getAssertionScheme(),
                     info.getAuthenticationAlgorithm(),
                     info.getAttestationTypeList(),
                     info.getUserVerification(),
                     info.getKeyProtection(),
                     info.getMatcherProtection(),
                     info.getAttachmentHint(),
                     info.isSecondFactorOnly(),
                     info.getTcDisplay(),
                     info.getTcDisplayContentType(),
                     info.getTcDisplayPngCharacteristicList(),
                     info.getIcon(),
                     info.getSupportedExtensionIdList()
             ).build(false);
             authenticators.add(auth);
        }

        // Each UPV is rebuilt as the spec Version type, keeping only major and minor.
        List<com.zennelor.nexsign.spec.uaf.common.Version> upvs = new ArrayList<>();
        for (Version upv : upvList) {
            com.zennelor.nexsign.spec.uaf.common.Version version = com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(
                    upv.getMajor(), upv.getMinor()
            ).build();
            upvs.add(version);
        }

        com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData discoveryData = com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData.newBuilder(
                upvs,
                clientVendor,
                com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(clientVersion.getMajor(), clientVersion.getMinor()).build(),
                authenticators
        ).build(false);

        Intent securityIntent = new Intent();
        // The componentName extra is the flattened string of a fixed ComponentName, not this
        // activity's own component.
        securityIntent.putExtra("errorCode", (short) 0);
        securityIntent.putExtra("componentName", new ComponentName("com.zennelor.nexsign.client.uaf.client", "OxygenActivity").toString());
        securityIntent.putExtra("UAFIntentType", "DISCOVER_RESULT");
        securityIntent.putExtra("discoveryData", discoveryData.toJson());
        return securityIntent;
    }

    /**
     * Maps a discovered Authenticator to an AuthenticatorInfo that takes infoCounter as its index.
     * A null supported-version list gives an empty version list. The PNG characteristics are
     * copied only when the content type equals image/png exactly, and the content type must be
     * non-null because equals is called on it.
     */
    private AuthenticatorInfo toAuthenticatorInfo(Authenticator authenticator) {
        List<com.zennelor.nexsign.spec.uaf.common.Version> uafVersions = new ArrayList<>();

        if (authenticator.getSupportedUafVersionList() != null) {
            for (Version version : authenticator.getSupportedUafVersionList()) {
                uafVersions.add(com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(
                        version.getMajor(), version.getMinor()).build());
            }
        }
        AuthenticatorInfo authenticatorInfo;
        String tcDisplayContentType = authenticator.getTcDisplayContentType();

        if (tcDisplayContentType.equals("image/png")) {
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristicDescriptorList
                    = authenticator.getTcDisplayPNGCharacteristicList();

            List<com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor> displayPngCharList = new ArrayList<>();

            for (DisplayPngCharacteristicsDescriptor charDescriptor : tcDisplayPNGCharacteristicDescriptorList) {
                com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor pngDescriptor = com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor.newBuilder(
                        charDescriptor.getWidth(),
                        charDescriptor.getHeight(),
                        charDescriptor.getBitDepth(),
                        charDescriptor.getColourType(),
                        charDescriptor.getCompression(),
                        charDescriptor.getFilter(),
                        charDescriptor.getInterlace()
                ).build();

                displayPngCharList.add(pngDescriptor);
            }

            // Both branches pass the same arguments, including the two false, false pairs; they
            // differ only in the PNG characteristic list.
            authenticatorInfo = AuthenticatorInfo.newBuilder(
                    infoCounter,
                    uafVersions,
                    false, false,
                    authenticator.getAaid(),
                    authenticator.getAssertionScheme(),
                    authenticator.getAuthenticationAlgorithm(),
                    authenticator.getAttestationTypeList(),
                    authenticator.getUserVerification(),
                    authenticator.getKeyProtection(),
                    authenticator.getMatcherProtection(),
                    authenticator.getAttachmentHint(),
                    false, false,
                    authenticator.getSupportedExtensionIdList(),
                    authenticator.getTcDisplay())
                    .setTcDisplayContentType(authenticator.getTcDisplayContentType())
                    .setTcDisplayPngCharacteristicList(displayPngCharList)
                    .setTitle(authenticator.getTitle())
                    .setDescription(authenticator.getDescription())
                    .setIcon(authenticator.getIcon())
                    .build(false);
        } else {
            authenticatorInfo = AuthenticatorInfo.newBuilder(
                    infoCounter,
                    uafVersions,
                    false, false,
                    authenticator.getAaid(),
                    authenticator.getAssertionScheme(),
                    authenticator.getAuthenticationAlgorithm(),
                    authenticator.getAttestationTypeList(),
                    authenticator.getUserVerification(),
                    authenticator.getKeyProtection(),
                    authenticator.getMatcherProtection(),
                    authenticator.getAttachmentHint(),
                    false, false,
                    authenticator.getSupportedExtensionIdList(),
                    authenticator.getTcDisplay())
                    .setTcDisplayContentType(authenticator.getTcDisplayContentType())
                    .setTitle(authenticator.getTitle())
                    .setDescription(authenticator.getDescription())
                    .setIcon(authenticator.getIcon())
                    .build(false);
        }
        // Incremented after either branch, so the next conversion gets the following index.
        infoCounter++;
        return authenticatorInfo;
    }

    /**
     * return null if uafMessage or aaidList is null
     */
    private static String buildDeregistrationMessage(String uafMessage, boolean deregistAllNoCheck, String... aaidList) {
        // Narrows each request's deregistration list to the authenticators whose AAID is in
        // aaidList, plus any entry whose AAID and keyID are both empty. Example: aaidList {A} with
        // entries A/k1, B/k2 and empty/empty keeps A/k1 and empty/empty. Requests with no kept
        // entry are dropped, and if no request keeps anything, the parsed message is returned
        // unchanged.
        if (uafMessage != null && aaidList != null) {
            UafMessage request = UafMessage.fromJson(uafMessage);
            List<DeregistrationRequest> uafRequest = DeregistrationRequestList.fromJson(request.getUafProtocolMessage()).getDeregistrationRequestList();

            List<DeregistrationRequest> newUafRequest = new ArrayList<>();

            for (DeregistrationRequest element : uafRequest.toArray(new DeregistrationRequest[uafRequest.size()])) {
                List<DeregisterAuthenticator> newDeregList = null;
                List<DeregisterAuthenticator> deregAuthenticator = element.getDeregAuthenticatorList();

                for (DeregisterAuthenticator authenticator : deregAuthenticator) {
                    for (String aaid : aaidList) {
                        // Because && binds tighter than ||, the empty-entry test is one whole
                        // alternative; the break stops the AAID loop after the first hit, so an
                        // entry is added at most once.
                        if (authenticator.getAaid().equals(aaid) || authenticator.getKeyID().isEmpty() && authenticator.getAaid().isEmpty()) {
                            if (newDeregList == null) {
                                newDeregList = new ArrayList<>();
                            }
                            newDeregList.add(authenticator);
                            break;
                        }
                    }
                }

                if (newDeregList != null) {
                    DeregistrationRequest newElement = DeregistrationRequest.newBuilder(element.getOperationHeader(), newDeregList).build();
                    newUafRequest.add(newElement);
                    DeregistrationRequestList newDeregistrationRequestList = DeregistrationRequestList.newBuilder(newUafRequest).build();
                    // The whole message is rebuilt after each kept request from all requests kept
                    // so far, carrying the additional data along.
                    request = UafMessage.newBuilder(newDeregistrationRequestList.toJson()).setAdditionalData(request.getAdditionalData()).build();
                }

                com.zennelor.nexsign.spec.uaf.common.Version upv = element.getOperationHeader().getUpv();
                // With deregistAllNoCheck set, the loop stops after the first request whose UPV is
                // 1.0, so later requests are neither kept nor checked.
                if (upv.getMajor() == 1 && upv.getMinor() == 0 && deregistAllNoCheck) {
                    break;
                }
            }
            return request.toJson();
        }
        return null;
    }

    private String buildRegistrationMessage(String uafMessage, String... aaidList) {
        // Rebuilds the first registration request with its policy narrowed to aaidList. Each
        // criterion of a non-empty accepted group becomes a new criterion that lists the given
        // AAIDs matching it, and criteria with no match are left out. Groups left with no criteria
        // are dropped, and the header, challenge, username and additional data are copied.
        if (uafMessage != null && aaidList != null) {
            UafMessage request = UafMessage.fromJson(uafMessage);
            RegistrationRequest uafRequest = (RegistrationRequest) RegistrationRequestList.fromJson(request.getUafProtocolMessage()).getRegistrationRequestList().get(0);

            Policy policy = uafRequest.getPolicy();
            List<List<MatchCriteria>> acceptedGroups = policy.getAcceptedGroups();

            List<List<MatchCriteria>> missingGroups = new ArrayList<>();
            List<MatchCriteria> disallowGroups = null;

            for (List<MatchCriteria> listElement : acceptedGroups) {
                if (listElement.isEmpty()) {
                    Log.v(TAG, "listElement is empty");
                } else {

                    List<MatchCriteria> missingCriteria = null;
                    for (MatchCriteria matchCriteria : listElement) {
                        List<String> mc = new ArrayList<>();
                        // selectedInfos must already be filled by computeCandidateInfos, because
                        // each AAID is looked up there before it is tested against the criterion.
                        // Example: aaidList {A, B} where only A matches gives a criterion with
                        // aaidList [A].
                        for (AuthenticatorInfo auth : Iterables.filter(findAuthenticatorInfos(selectedInfos, aaidList),
                                new Predicate<AuthenticatorInfo>() {
                            @Override
                            public boolean apply(AuthenticatorInfo arg) {
                                return matcher.match(arg, matchCriteria);
                            }
                        })) {
                            mc.add(auth.getAaid());
                        }

                        if (!mc.isEmpty()) {
                            // Only the AAID list is kept; the criterion's other fields, key IDs
                            // included, are not copied for registration.
                            MatchCriteria criteria = MatchCriteria.newBuilder().setAaidList(mc).build();
                            if (missingCriteria == null) {
                                missingCriteria = new ArrayList<>();
                            }
                            missingCriteria.add(criteria);
                        }
                    }

                    List<MatchCriteria> disallowList = policy.getDisallowedList();
                    if (disallowList != null) {
                        for (MatchCriteria criteria : disallowList) {
                            List<String> disallowedAaid = criteria.getAaidList();
                            List<String> disallowedVendorId = criteria.getVendorIdList();

                            // Each disallowed criterion is tested against each given AAID. With no
                            // AAIDs and no vendor ids, it disallows every AAID; with vendor ids,
                            // they are compared with the AAID's first four characters (ABCD#0001
                            // gives ABCD); otherwise its AAID list decides. A criterion is added
                            // once per matching AAID, and this runs once per non-empty accepted
                            // group, so the list can repeat it.
                            for (int i = 0; i < aaidList.length; i++) {
                                boolean isDisallowed = false;
                                if (disallowedAaid == null || disallowedAaid.isEmpty()) {
                                    if (disallowedVendorId == null || disallowedVendorId.isEmpty()) {
                                        isDisallowed = true;
                                    } else {
                                        isDisallowed = disallowedVendorId.contains(aaidList[i].substring(0, 4));
                                    }
                                } else {
                                    isDisallowed = disallowedAaid.contains(aaidList[i]);
                                }

                                if (isDisallowed) {
                                    if (disallowGroups == null) {
                                        disallowGroups = new ArrayList<>();
                                    }
                                    disallowGroups.add(criteria);
                                }
                            }
                        }
                    }

                    if (missingCriteria != null) {
                        missingGroups.add(missingCriteria);
                    }
                }
            }

            // disallowGroups stays null when nothing matched, and null is then passed as the
            // disallowed list.
            Policy uafPolicy = Policy.newBuilder(missingGroups).setDisallowedList(disallowGroups).build();
            RegistrationRequest newUafRequest = RegistrationRequest.newBuilder(uafRequest.getOperationHeader(),
                    uafRequest.getServerChallenge(),
                    uafRequest.getUsername(),
                    uafPolicy
            ).build();

            List<RegistrationRequest> newUafRequestList = new ArrayList<>();
            newUafRequestList.add(newUafRequest);
            RegistrationRequestList newRegistrationRequestList = RegistrationRequestList.newBuilder(newUafRequestList).build();
            request = UafMessage.newBuilder(newRegistrationRequestList.toJson()).setAdditionalData(request.getAdditionalData()).build();
            return request.toJson();
        }
        return null;
    }

    /**
     * Returns the AAIDs, without duplicates and in no set order, of the first authenticator found
     * for each criterion of each non-empty accepted group. Null means there is no policy or no
     * accepted group, and computeCandidateInfos then stops; an empty list means nothing matched.
     * Example: groups [[c1],[c2]] where c1 matches A then B and c2 matches A give [A].
     */
    private List<String> getAcceptedAaids(List<AuthenticatorInfo> authenticatorInfos, final Policy policy) {

        List<String> aaidList;

        if (policy == null) {
            return null;
        }

        List<List<MatchCriteria>> acceptedGroups = policy.getAcceptedGroups();

        if (acceptedGroups == null || acceptedGroups.isEmpty()) {
            return null;
        }

        aaidList = new ArrayList<>();

        for (List<MatchCriteria> list : acceptedGroups) {
            if (!list.isEmpty()) {
                for (final MatchCriteria matchCriteria : list) {
                    AuthenticatorInfo authenticatorInfo = Iterables.find(authenticatorInfos, new Predicate<AuthenticatorInfo>() {
                        @Override
                        public boolean apply(AuthenticatorInfo arg) {
                            return matcher.match(arg, matchCriteria);
                        }
                    }, null);

                    if (authenticatorInfo != null) {
                        aaidList.add(authenticatorInfo.getAaid());
                    }
                }
            }
        }
        // Passing the AAIDs through a HashSet removes duplicates but loses the order of the
        // groups.
        Set<String> aaidSet = new HashSet<>();
        aaidSet.addAll(aaidList);
        aaidList.clear();
        aaidList.addAll(aaidSet);

        return aaidList;
    }

    /**
     * The result has one entry per AAID, in the same order, with null where authenticatorInfos
     * holds no info with that AAID; when AAIDs repeat in the source list, the first info found
     * wins.
     */
    private List<AuthenticatorInfo> findAuthenticatorInfos(List<AuthenticatorInfo> authenticatorInfos, final String[] aaidList) {
        List<AuthenticatorInfo> authenticatorInfoList = new ArrayList<>();

        for (final String aaid : aaidList) {
            AuthenticatorInfo authenticatorInfo = Iterables.find(authenticatorInfos, new Predicate<AuthenticatorInfo>() {
                @Override
                public boolean apply(AuthenticatorInfo arg) {
                    return arg.getAaid().equals(aaid);
                }
            }, null);
            authenticatorInfoList.add(authenticatorInfo);
        }
        return authenticatorInfoList;
    }

    /**
     * Delivers the result on the UI thread to the UafClient listener under the caller's
     * requestCode, then clears the listener. The listener is read only when the posted task runs,
     * so callers check that it is set before calling.
     */
    private void notifyOperationResult(final int resultCode, final Intent data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UafClient.getListener().onOperationResult(requestCode, resultCode, data);
                UafClient.clearListener();
            }
        });
    }

    /**
     * Finishes a successful operation. In a two-step run, previousMessage holds the first step's
     * protocol message, and the first response of each step is merged: first-step assertions come
     * before second-step assertions, under the first step's header and fcParams. The merged
     * UafMessage carries no additional data, and without previousMessage the client's message is
     * passed on as is.
     */
    private void handleOperationResponse(Intent data) {
        String responseMsg = data.getStringExtra("message");
        if (previousMessage != null) {
            UafMessage uafMessage = UafMessage.fromJson(responseMsg);
            String responseCombinedMsg;

            // Reg merges registration assertions; any other type is parsed as an authentication
            // response.
            if (operationType.equals("Reg")) {
                String request = previousMessage;
                String response = uafMessage.getUafProtocolMessage();

                List<RegistrationResponse> requestList = RegistrationResponseList.fromJson(request).getRegistrationResponseList();
                List<RegistrationResponse> responseList = RegistrationResponseList.fromJson(response).getRegistrationResponseList();

                RegistrationResponse requestMsg = requestList.get(0);
                RegistrationResponse responseMsg1 = responseList.get(0);

                List<AuthenticatorRegistrationAssertion> authList = requestMsg.getAuthRegAssertionList();
                List<AuthenticatorRegistrationAssertion> otherAuthList = responseMsg1.getAuthRegAssertionList();

                List<AuthenticatorRegistrationAssertion> combinedAuthList = new ArrayList<>();
                combinedAuthList.addAll(authList);
                combinedAuthList.addAll(otherAuthList);

                List<RegistrationResponse> combinedList = new ArrayList<>();
                RegistrationResponse combinedMsg = RegistrationResponse.newBuilder(requestMsg.getOperationHeader(),
                        requestMsg.getFcParams(),
                        combinedAuthList).build();

                combinedList.add(combinedMsg);
                RegistrationResponseList registrationResponseList = RegistrationResponseList.newBuilder(combinedList).build();
                responseCombinedMsg = registrationResponseList.toJson();
            } else {
                String request = previousMessage;
                String response = uafMessage.getUafProtocolMessage();

                List<AuthenticationResponse> requestList = AuthenticationResponseList.fromJson(request).getAuthenticationResponseList();
                List<AuthenticationResponse> responseList = AuthenticationResponseList.fromJson(response).getAuthenticationResponseList();

                AuthenticationResponse requestMsg = requestList.get(0);
                AuthenticationResponse responseMsg1 = responseList.get(0);

                List<AuthenticatorSignAssertion> authList = requestMsg.getAuthSignAssertionList();
                List<AuthenticatorSignAssertion> otherAuthList = responseMsg1.getAuthSignAssertionList();

                List<AuthenticatorSignAssertion> combinedAuthList = new ArrayList<>();
                combinedAuthList.addAll(authList);
                combinedAuthList.addAll(otherAuthList);

                List<AuthenticationResponse> combinedList = new ArrayList<>();
                AuthenticationResponse combinedMsg = AuthenticationResponse.newBuilder(requestMsg.getOperationHeader(),
                        requestMsg.getFcParams(),
                        combinedAuthList).build();

                combinedList.add(combinedMsg);
                AuthenticationResponseList authenticationResponseList = AuthenticationResponseList.newBuilder(combinedList).build();
                responseCombinedMsg = authenticationResponseList.toJson();
            }
            UafMessage newMessage = UafMessage.newBuilder(responseCombinedMsg).build();
            responseMsg = newMessage.toJson();
        }

        // A missing message extra ends as RESULT_CANCELED, and the client's data is handed to the
        // listener.
        if (responseMsg == null) {
            setResult(RESULT_CANCELED);
            if(UafClient.getListener() != null){
                notifyOperationResult(RESULT_CANCELED, data);
            }
        } else {
            // A new result intent carries the message with errorCode 0 and the client's type and
            // component strings.
            Intent securityIntent = new Intent();
            securityIntent.putExtra("errorCode", (short) 0);
            securityIntent.putExtra("message", responseMsg);
            securityIntent.putExtra("UAFIntentType", data.getStringExtra("UAFIntentType"));
            securityIntent.putExtra("componentName", data.getStringExtra("componentName"));
            setResult(RESULT_OK, securityIntent);
            if(UafClient.getListener() != null){
                // The listener receives the same securityIntent that was set as the result.
                notifyOperationResult(RESULT_OK, securityIntent);
            }
        }
        // overridePendingTransition(0, 0) right after finish removes the closing animation, as in
        // the other finishing paths.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Ends the activity with RESULT_CANCELED but does not notify the UafClient listener itself;
     * the 4448 branch notifies it before calling. With null data, no extras are sent. The status
     * code is copied only when it is non-null and not negative, so the -1 default used when
     * reading it is left out.
     */
    private void finishWithError(Intent data, short errorCode, Integer nexsignStatusCode) {
        if (data == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent securityIntent = new Intent();
            securityIntent.putExtra("errorCode", errorCode);

            if (data.getStringExtra("UAFIntentType") != null) {
                securityIntent.putExtra("UAFIntentType", data.getStringExtra("UAFIntentType"));
            }

            if (data.getStringExtra("componentName") != null) {
                securityIntent.putExtra("componentName", data.getStringExtra("componentName"));
            }

            if (nexsignStatusCode != null && nexsignStatusCode >= 0) {
                securityIntent.putExtra("nexsignStatusCode", nexsignStatusCode);
            }

            setResult(RESULT_CANCELED, securityIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs deregistration in up to two steps. Example: A contains the vendor id and B does not, so
     * step one runs A with setSdsClientEnabled(false) and code 4449. Its low bits of 1 make the
     * 4448 branch call startDeregistration(null), which runs B with code 4448 and
     * setSdsClientEnabled(true).
     */
    private void startDeregistration(DeregistrationRequest uafRequest) {
        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        List<DeregisterAuthenticator> deregAuthList;
        List<String> aaidList = null;
        boolean hasSdsAuthenticator = false;

        if (uafRequest != null) {
            aaidList = new ArrayList<>();
            deregAuthList = uafRequest.getDeregAuthenticatorList();
            nonSdsAaids = new ArrayList<>();

            // Loads the client settings first, because the contains test below needs
            // clientVendorId.
            if(BaseOperation.clientVendorId == null){
                loadConfig();
            }

            for (DeregisterAuthenticator deregAuth : deregAuthList) {
                if (deregAuth.getAaid().contains(BaseOperation.clientVendorId)) {
                    aaidList.add(deregAuth.getAaid());
                    hasSdsAuthenticator = true;
                } else {
                    nonSdsAaids.add(deregAuth.getAaid());
                }
            }
        }

        // With a null request, or none of the vendor's AAIDs, the step runs on nonSdsAaids as kept
        // from the earlier call; if nonSdsAaids was never set, nothing runs.
        if (aaidList == null || aaidList.isEmpty()) {
            aaidList = nonSdsAaids;
        }

        if (aaidList != null) {
            // The message is always filtered from the original uafMessage, and hasSdsAuthenticator
            // also serves as deregistAllNoCheck, so only a vendor step stops after the first 1.0
            // request.
            Operation operation = Operations.newProcessUafOperationInternal(this, UafMessage.fromJson(
                    buildDeregistrationMessage(uafMessage.toJson(), hasSdsAuthenticator, aaidList.toArray(new String[aaidList.size()]))), channelBinding.toJson()).setRequestCode(4448);

            if (hasSdsAuthenticator) {
                operation.setSdsClientEnabled(false);
                if (!nonSdsAaids.isEmpty()) {
                    // the remaining authenticators are deregistered in a second step
                    operation.setRequestCode(4449);
                }
            } else {
                operation.setSdsClientEnabled(true);
            }
            operation.execute();
        }
    }

    /**
     * Runs the group at index in candidates; a null index, as from a selector result without the
     * index extra, does nothing. A group of several authenticators goes through the two-step
     * startOperationForCandidates. A single authenticator runs once with code 4384 on a message
     * narrowed to its AAID, and the 4384 branch returns that result or tries the next group.
     */
    private void startSelectedOperation(Integer index) {
        if (index == null) {
            return;
        }

        AuthenticatorGroup authenticatorGroup = candidates.get(index);
        Set<AuthenticatorInfo> selectedAuthenticator = authenticatorGroup.getAuthenticators();

        if (selectedAuthenticator.size() > 1) {
            startOperationForCandidates(selectedAuthenticator);
        } else {
            // The loop keeps the last AAID, which is the only one for a single-member set; an
            // empty set leaves it empty.
            String aaid = "";
            for (AuthenticatorInfo info : selectedAuthenticator) {
                aaid = info.getAaid();
            }

            ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
            String message = uafMessage.toJson();

            // Dereg and any other type keep the original message unchanged.
            switch (operationType) {
                case "Reg":
                    message = buildRegistrationMessage(uafMessage.toJson(), aaid);
                    break;

                case "Auth":
                    message = buildAuthenticationMessage(uafMessage.toJson(), aaid);
                    break;
            }

            Operation op = Operations.newProcessUafOperationInternal(
                    SDKActivity.this,
                    UafMessage.fromJson(message),
                    channelBinding.toJson()
            ).setRequestCode(4384);

            // As in the other start methods, an AAID containing the vendor id runs with
            // setSdsClientEnabled(false) and any other AAID with true.
            if (aaid.contains(BaseOperation.clientVendorId)) {
                op.setSdsClientEnabled(false);
            } else {
                op.setSdsClientEnabled(true);
            }
            op.execute();
        }
    }

    /**
     * Like finishWithError, but builds the extras from the given values, leaves out the type and
     * component when they are null, and notifies the UafClient listener before finishing.
     */
    private void finishWithStatus(String intentType, String componentName, short errorCode, Integer nexsignStatusCode) {
        Intent securityIntent = new Intent();
        securityIntent.putExtra("errorCode", errorCode);

        if (intentType != null) {
            securityIntent.putExtra("UAFIntentType", intentType);
        }

        if (componentName != null) {
            securityIntent.putExtra("componentName", componentName);
        }

        if (nexsignStatusCode != null && nexsignStatusCode >= 0) {
            securityIntent.putExtra("nexsignStatusCode", nexsignStatusCode);
        }

        setResult(RESULT_CANCELED, securityIntent);
        if(UafClient.getListener() != null){
            notifyOperationResult(RESULT_CANCELED, securityIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds selectedInfos from the client's and the SDK's discovered infos. The accepted AAIDs
     * are computed over both lists together; then client infos are added if their AAID contains
     * the vendor id, followed by SDK infos, each in accepted-AAID order. Example: accepted {A, X},
     * with A from the client containing the vendor id and X from the SDK, gives [A, X]. A null
     * accepted list returns early and touches none of the fields.
     */
    private void computeCandidateInfos(List<AuthenticatorInfo> sdkDiscoveredInfos) {

        List<AuthenticatorInfo> discoveredInfos = new ArrayList<>();

        if (this.discoveredInfos != null) { // has client
            discoveredInfos.addAll(this.discoveredInfos);
        }

        discoveredInfos.addAll(sdkDiscoveredInfos);

        List<String> acceptedAaids = getAcceptedAaids(discoveredInfos, policy);

        if (acceptedAaids == null) {
            return;
        }

        selectedInfos = new ArrayList<>();

        if (this.discoveredInfos != null) { // add client

            for (String aaid : acceptedAaids) {
                for (AuthenticatorInfo info : this.discoveredInfos) {
                    String clientAaid = info.getAaid();
                    if (clientAaid.contains(BaseOperation.clientVendorId)
                            && aaid.equals(clientAaid)) {
                        selectedInfos.add(info);
                    }
                }
            }
        }

        for (String aaid : acceptedAaids) { // add sdk
            for (AuthenticatorInfo info : sdkDiscoveredInfos) {
                if (aaid.equals(info.getAaid())) {
                    selectedInfos.add(info);
                }
            }
        }

        // Resets the policy-check loop to the first candidate and empties the successful list, so
        // a repeated discovery starts over.
        selectedIndex = 0;

        if (successfulInfos == null) {
            successfulInfos = new ArrayList<>();
        } else {
            successfulInfos.clear();
        }
    }


    /**
     * Runs a multi-authenticator group with vendor AAIDs first. Called with a group that holds any
     * vendor AAID, it sets nonSdsAaids and starts with code 4401; the 4400 branch sees low bits 1,
     * stores the response in previousMessage and calls back with null. With null, the method runs
     * nonSdsAaids with code 4400, and handleOperationResponse merges both steps. A group without
     * vendor AAIDs runs one step with code 4400.
     */
    private void startOperationForCandidates(Set<AuthenticatorInfo> selectedAuthenticator) {

        List<String> aaidList = new ArrayList<>();
        boolean hasSdsAuthenticator = false;

        if (selectedAuthenticator != null) {
            nonSdsAaids = new ArrayList<>();
            for (AuthenticatorInfo info : selectedAuthenticator) {
                if (info.getAaid().contains(BaseOperation.clientVendorId)) {
                    aaidList.add(info.getAaid());
                    hasSdsAuthenticator = true;
                } else {
                    nonSdsAaids.add(info.getAaid());
                }
            }
        }

        if (aaidList.isEmpty()) {
            aaidList = nonSdsAaids;
        } else {
            // Set only when every AAID contains the vendor id. Example: a group of two vendor
            // AAIDs sets it, while a group with one vendor AAID and one other does not.
            if (aaidList.size() == selectedAuthenticator.size()) {
                allSdsAuthenticators = true;
            }
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
        String message;

        // Dereg also runs here, with hasSdsAuthenticator passed as deregistAllNoCheck; any other
        // type returns without starting anything.
        String operationType1 = operationType;
        switch (operationType1) {
            case "Auth":
                message = buildAuthenticationMessage(uafMessage.toJson(), aaidList.toArray(new String[aaidList.size()]));
                break;

            case "Dereg":
                message = buildDeregistrationMessage(uafMessage.toJson(), hasSdsAuthenticator, aaidList.toArray(new String[aaidList.size()]));
                break;

            case "Reg":
                message = buildRegistrationMessage(uafMessage.toJson(), aaidList.toArray(new String[aaidList.size()]));
                break;

            default:
                return;
        }

        Operation operation = Operations.newProcessUafOperationInternal(this, UafMessage.fromJson(message), channelBinding.toJson())
                .setRequestCode(4400);

        if (hasSdsAuthenticator) {
            operation.setSdsClientEnabled(false);
            // the remaining authenticators are processed in a second step
            operation.setRequestCode(4401);
        } else {
            operation.setSdsClientEnabled(true);
        }

        operation.execute();
    }

    /**
     * Starts discovery with code 21456 and setSdsClientEnabled(true); the result arrives in the
     * 21456 branch, and the method returns whatever execute returns.
     */
    private boolean startDiscover() {
        boolean isSuccess = Operations.newDiscover(this)
                .setRequestCode(21456)
                .setSdsClientEnabled(true).execute();
        return isSuccess;
    }

    /**
     * Asks UafClient to check the policy for one candidate, using a request narrowed to its AAID.
     * The code is selectedIndex | 0x2340, so the low four bits carry the candidate's position:
     * index 2 gives 0x2342, which onActivityResult splits into 9024 and operationCode 2. This
     * round trip holds only for indexes 0 to 15. Dereg checks nothing, and every path returns
     * true.
     */
    private boolean checkPolicyFor(AuthenticatorInfo authInfo) {

        String aaid = authInfo.getAaid();

        String uafMessage;

        String operationType1 = operationType;
        switch (operationType1) {

            case "Auth": {

                uafMessage = buildAuthenticationMessage(this.uafMessage.toJson(), aaid);
                UafClient.checkPolicy(this, selectedIndex | 0x2340, uafMessage);
                return true;
            }

            case "Reg": {

                uafMessage = buildRegistrationMessage(this.uafMessage.toJson(), aaid);
                UafClient.checkPolicy(this, selectedIndex | 0x2340, uafMessage);
                return true;
            }

            case "Dereg":
                return true;
        }

        return true;
    }

    /**
     * Deregisters what a first registration step registered. Each assertion in the given response
     * is base64url-decoded and parsed, and its AAID and encoded key ID form one deregistration
     * entry. The new Dereg request reuses the UPV and appId of the supported request in the
     * original message. Assertions that throw IllegalStateException are logged and skipped, no
     * request code is set, and the method always returns true.
     */
    private boolean startDeregistrationFromResponse(UafMessage uafMessage) {

        RegistrationRequestList registrationRequestList = RegistrationRequestList.fromJson(this.uafMessage.getUafProtocolMessage());

        RegistrationRequest uafRequest = (RegistrationRequest) selectSupportedRequest(registrationRequestList.getRegistrationRequestList());
        OperationHeader operationHeader = uafRequest.getOperationHeader();

        RegistrationResponseList registrationResponseList = RegistrationResponseList.fromJson(uafMessage.getUafProtocolMessage());

        List<DeregisterAuthenticator> deregAuthenticators = new ArrayList<>();

        boolean hasSdsAuthenticator = false;
        for (RegistrationResponse registrationResponse : registrationResponseList.getRegistrationResponseList()) {
            for (AuthenticatorRegistrationAssertion assertion : registrationResponse.getAuthRegAssertionList()) {

                byte[] assertionRaw = BaseEncoding.base64Url().decode(assertion.getAssertion());
                RegAssertion regAssertion = null;
                try{
                    regAssertion = new RegAssertion(assertionRaw);
                } catch (IllegalStateException isException) {
                    Log.w(TAG, "new RegAssertion(" + Arrays.toString(assertionRaw) + ") is failed", isException);
                    continue;
                }

                String aaid = regAssertion.getKrd().getAaid();
                String keyId = regAssertion.getKrd().getEncodedKeyId();

                // A single vendor AAID is enough to run the whole request with
                // setSdsClientEnabled(false).
                if (aaid.contains(BaseOperation.clientVendorId)) {
                    hasSdsAuthenticator = true;
                }

                DeregisterAuthenticator deregAuth = DeregisterAuthenticator.newBuilder(aaid, keyId).build();
                deregAuthenticators.add(deregAuth);
            }
        }

        OperationHeader newRequestHeader = OperationHeader.newBuilder(operationHeader.getUpv(), "Dereg")
                .setAppId(operationHeader.getAppId()).build();

        DeregistrationRequest deregistrationRequest = DeregistrationRequest.newBuilder(newRequestHeader, deregAuthenticators).build();

        List<DeregistrationRequest> deregistrationRequestList = new ArrayList<>();
        deregistrationRequestList.add(deregistrationRequest);

        DeregistrationRequestList uafDeregMsg = DeregistrationRequestList.newBuilder(deregistrationRequestList).build();

        UafMessage message = UafMessage.newBuilder(uafDeregMsg.toJson()).build();
        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        Operation operation = Operations.newProcessUafOperationInternal(SDKActivity.this, message, channelBinding.toJson());

        if (hasSdsAuthenticator) {
            operation.setSdsClientEnabled(false);
        } else {
            operation.setSdsClientEnabled(true);
        }
        operation.execute();
        return true;
    }

    /**
     * True when some criterion already kept and some criterion of the new group share at least one
     * AAID and at least one key ID; null or empty lists count as no overlap. Example: kept {aaid
     * [A], keyId [k1]} and new {aaid [A, B], keyId [k1]} overlap, but with new keyId [k2] they do
     * not, and the new group is added.
     */
    private static boolean criteriaOverlap(List<List<MatchCriteria>> policy1, List<MatchCriteria> policy2) {
        if (isNullOrEmpty(policy1) || isNullOrEmpty(policy2))
            return false;

        for (List<MatchCriteria> list1 : policy1) {
            for (MatchCriteria m1 : list1) {
                for (MatchCriteria m2 : policy2) {
                    List<String> aaid1 = m1.getAaidList();
                    List<String> aaid2 = m2.getAaidList();

                    boolean aaidOverlap = false;
                    if (!isNullOrEmpty(aaid1) && !isNullOrEmpty(aaid2)) {
                        aaidOverlap = !Collections.disjoint(aaid1, aaid2);
                    }

                    boolean keyIdOverlap = false;
                    if (aaidOverlap) {
                        List<String> keyID1 = m1.getKeyIdList();
                        List<String> keyID2 = m2.getKeyIdList();

                        if (!isNullOrEmpty(keyID1) && !isNullOrEmpty(keyID2)) {
                            keyIdOverlap = !Collections.disjoint(keyID1, keyID2);
                        }
                    }
                    if (aaidOverlap && keyIdOverlap)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Narrows the first authentication request the same way buildRegistrationMessage narrows
     * registration, with two differences: new criteria keep the original key ID list, and a group
     * that overlaps an already kept group, as judged by criteriaOverlap, is dropped. Example: two
     * accepted groups that both name A with key k1 give a single group.
     */
    private String buildAuthenticationMessage(String uafMessage, String... aaidList) {
        if (uafMessage != null && aaidList != null) {

            UafMessage request = UafMessage.fromJson(uafMessage);
            AuthenticationRequest uafRequest = (AuthenticationRequest) AuthenticationRequestList.fromJson(request.getUafProtocolMessage()).getAuthenticationRequestList().get(0);

            Policy policy = uafRequest.getPolicy();
            List<List<MatchCriteria>> acceptedGroups = policy.getAcceptedGroups();

            List<List<MatchCriteria>> missingGroups = new ArrayList<List<MatchCriteria>>();

            List<MatchCriteria> disallowGroups = null;
            for (List<MatchCriteria> listElement : acceptedGroups) {
                if (listElement.isEmpty()) {
                    Log.v(TAG, "listElement is empty");
                } else {
                    List<MatchCriteria> missingCriteria = null;
                    for (final MatchCriteria matchCriteria : listElement) {

                        List<String> mc = new ArrayList<String>();

                        for (AuthenticatorInfo auth : Iterables.filter(findAuthenticatorInfos(selectedInfos, aaidList),
                                new Predicate<AuthenticatorInfo>() {
                            @Override
                            public boolean apply(AuthenticatorInfo arg) {
                                return matcher.match(arg, matchCriteria);
                            }
                        })) {
                            mc.add(auth.getAaid());
                        }

                        if (!mc.isEmpty()) {
                            MatchCriteria criteria = MatchCriteria.newBuilder().setAaidList(mc).setKeyIDList(matchCriteria.getKeyIdList()).build();
                            if (missingCriteria == null) {
                                missingCriteria = new ArrayList<MatchCriteria>();
                            }
                            missingCriteria.add(criteria);
                        }
                    }

                    List<MatchCriteria> disallowList = policy.getDisallowedList();
                    if (disallowList != null) {
                        for (MatchCriteria criteria : disallowList) {
                            List<String> disallowedAaid = criteria.getAaidList();
                            List<String> disallowedVendorId = criteria.getVendorIdList();

                            for (int i = 0; i < aaidList.length; i++) {
                                boolean isDisallowed = false;
                                if (disallowedAaid == null || disallowedAaid.isEmpty()) {
                                    if (disallowedVendorId == null || disallowedVendorId.isEmpty()) {
                                        isDisallowed = true;
                                    } else {
                                        // The vendor id test takes the first four characters, so
                                        // each given AAID must be at least that long.
                                        isDisallowed = disallowedVendorId.contains(aaidList[i].substring(0, 4));
                                    }
                                } else {
                                    isDisallowed = disallowedAaid.contains(aaidList[i]);
                                }
                                if (isDisallowed) {
                                    if (disallowGroups == null) {
                                        disallowGroups = new ArrayList<>();
                                    }
                                    disallowGroups.add(criteria);
                                }
                            }
                        }
                    }

                    if(missingCriteria != null) {
                        if(!criteriaOverlap(missingGroups, missingCriteria)) {
                            missingGroups.add(missingCriteria);
                        }
                    }
                }
            }

            // The header, challenge and transaction list come from the first request; any further
            // requests in the list are dropped.
            Policy uafPolicy = Policy.newBuilder(missingGroups).setDisallowedList(disallowGroups).build();
            AuthenticationRequest newUafRequest = AuthenticationRequest.newBuilder(uafRequest.getOperationHeader(),
                    uafRequest.getServerChallenge(),
                    uafPolicy).setTransactionList(uafRequest.getTransactionList()).build();

            List<AuthenticationRequest> newUafRequestList = new ArrayList<>();
            newUafRequestList.add(newUafRequest);
            AuthenticationRequestList newAuthenticationRequestList = AuthenticationRequestList.newBuilder(newUafRequestList).build();
            request = UafMessage.newBuilder(newAuthenticationRequestList.toJson()).setAdditionalData(request.getAdditionalData()).build();
            return request.toJson();
        }
        return null;
    }

    /**
     * Fills the static BaseOperation client fields from FidoClientLocator, calling
     * findInstalledClient before selectedClient is read. These statics are shared by all
     * operations, and every contains test on clientVendorId depends on them.
     */
    private void loadConfig(){
        FidoClientLocator.getInstance(this).findInstalledClient();
        BaseOperation.clientPackage = FidoClientLocator.getInstance(this).selectedClient.packageName;
        BaseOperation.clientActivity = FidoClientLocator.getInstance(this).selectedClient.activity;
        BaseOperation.clientVendorId = FidoClientLocator.getInstance(this).selectedClient.vendorId;
    }

    /**
     * Opens a selector for the candidate groups under code 4432. The first activity found for the
     * selector action that belongs to this application's package is used; otherwise the bundled
     * AuthenticatorSelector class is used. Groups are sent as JSON in candidates order, so the
     * index that comes back refers into candidates.
     */
    private void showAuthenticatorSelector(List<AuthenticatorInfoMessage> authenticatorInfoMessageList) {
        Intent intent;
        intent = new Intent();
        List<ResolveInfo> resolveInfoList;

        Context context = getApplicationContext();
        Preconditions.checkNotNull(context, "context is null");

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {

            Log.w(TAG, "context.getPackageManager() returned null");

            resolveInfoList = new ArrayList<>();
        } else {

            Intent queryIntent = new Intent();
            queryIntent.setAction("com.zennelor.nexsign.client.uaf.FIDO_AUTHENTICATOR_SELECTOR");

            Log.d(TAG, "Call queryIntentActivities(" + queryIntent + ")");

            // 65536 is the value of PackageManager.MATCH_DEFAULT_ONLY.
            resolveInfoList = packageManager.queryIntentActivities(queryIntent, 65536);
        }
        boolean implicit = true;
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            implicit = true;
        } else {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (getApplicationInfo().packageName.equalsIgnoreCase(resolveInfo.activityInfo.applicationInfo.packageName)) {
                    intent.setComponent(new ComponentName(getApplicationContext(), resolveInfo.activityInfo.name));
                    implicit = false;
                    break;
                }
            }
        }
        // implicit stays true both when nothing resolves and when no resolved activity belongs to
        // this package.
        if (implicit) {
            intent.setClass(getApplicationContext(), AuthenticatorSelector.class);
        }

        ArrayList<String> arrayList = new ArrayList<>();

        for(AuthenticatorInfoMessage element : authenticatorInfoMessageList){
            arrayList.add(element.toJson());
        }

        intent.putStringArrayListExtra("AuthenticatorInfoList",arrayList);
        startActivityForResult(intent, 4432);
    }

    /**
     * Drives every step after onCreate. Example: 4401 is 0x1131, so requestCode becomes 4400 and
     * operationCode 1, and 9026 splits into 9024 and 2. The local requestCode hides the field of
     * the same name, and notifyOperationResult still uses the field.
     */
    @Override
    protected void onActivityResult(int subRequestCode, int resultCode, Intent data) {

        // the low four bits carry a candidate index or a sub-step of the request
        int requestCode = subRequestCode & 0xfff0;
        int operationCode = subRequestCode & 0xf;
        Integer nexsignStatusCode;

        switch (requestCode) {
            // SDK discovery result, started by startDiscover.
            case 21456: {
                nexsignStatusCode = (data == null ? -1 : data.getIntExtra("nexsignStatusCode", -1));

                // Two status codes, matched by their hexadecimal text, end the activity at once
                // with errorCode 255 and the code passed on.
                if (nexsignStatusCode != -1
                        && (Integer.toHexString(nexsignStatusCode).equals("30070")
                        || Integer.toHexString(nexsignStatusCode).equals("20070"))) {
                    finishWithError(data, (short) 255, nexsignStatusCode);
                    return;
                }

                List<AuthenticatorInfo> sdkDiscoveredInfos = new ArrayList<>();
                DiscoveryData response = UafClient.getDiscoverResponse(data);

                // With no response from this discovery and none stored from 21472, the activity
                // ends with a DISCOVER status; with either one, the flow continues.
                if (response == null && discoveryData == null) {
                    finishWithStatus("DISCOVER", new ComponentName("com.zennelor.nexsign.client.uaf.client", "OxygenActivity").toString(), (short) 255, 262912);
                    return;
                }

                if (response != null) {

                    List<Authenticator> authList = response.getAvailableAuthenticatorList();
                    for (Authenticator authenticator : authList) {
                        boolean isExist = false;

                        // Authenticators already in discoveredInfos are skipped by AAID, so the
                        // client's entry is kept and each AAID appears once.
                        if (discoveredInfos != null) {
                            for (AuthenticatorInfo info : discoveredInfos) {
                                if (info.getAaid().equals(authenticator.getAaid())) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                        if (!isExist) {
                            sdkDiscoveredInfos.add(toAuthenticatorInfo(authenticator));
                        }
                    }
                }

                // A plain discover request returns the SDK authenticators followed by the client
                // ones, with version and vendor data from this response or, failing that, from the
                // 21472 data.
                if ("DISCOVER".equals(operationType)) {
                    Intent discoverResult;

                    if (discoveredInfos != null) { // add client
                        sdkDiscoveredInfos.addAll(discoveredInfos);
                    }

                    if (response == null) {
                        discoverResult = buildDiscoverIntent(sdkDiscoveredInfos, discoveryData.getSupportedUAFVersionList(), discoveryData.getClientVendor(), discoveryData.getClientVersion());
                    } else {
                        discoverResult = buildDiscoverIntent(sdkDiscoveredInfos, response.getSupportedUAFVersionList(), response.getClientVendor(), response.getClientVersion());
                    }

                    setResult(RESULT_OK, discoverResult);

                    if(UafClient.getListener() != null){
                        notifyOperationResult(RESULT_OK, discoverResult);
                    }

                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }

                // For Reg and Auth, the candidates are computed and the first one is checked; each
                // result comes back to the 9024 branch, which walks the rest.
                computeCandidateInfos(sdkDiscoveredInfos);
                // No accepted candidate ends the activity with errorCode 5.
                if (selectedInfos == null || selectedInfos.isEmpty()) {
                    finishWithError(data, (short) 5, 262149);
                    return;
                }
                checkPolicyFor(selectedInfos.get(selectedIndex));
            }
            break;

            // Client discovery result: its authenticators are stored in discoveredInfos before SDK
            // discovery starts, so the 21456 branch can merge both. A null response leaves
            // discoveredInfos as it was and sets discoveryData to null.
            case 21472: {
                DiscoveryData response = UafClient.getDiscoverResponse(data);
                discoveryData = response;

                if (response != null) {
                    List<Authenticator> authList = response.getAvailableAuthenticatorList();
                    discoveredInfos = new ArrayList<>();
                    for (Authenticator authenticator : authList) {
                        discoveredInfos.add(toAuthenticatorInfo(authenticator));
                    }
                }
                startDiscover();
            }
            break;

            // Policy-check result for the candidate whose index is carried in operationCode.
            case 9024: {
                short errorCode;

                // Null data counts as errorCode 5 and a missing extra as 255; errorCode 7 ends the
                // flow with the client's status code, and data is non-null there.
                if (data == null) {
                    errorCode = 5;
                } else {
                    errorCode = data.getShortExtra("errorCode", (short) 255);
                }

                if (errorCode == 7) {
                    nexsignStatusCode = data.getIntExtra("nexsignStatusCode", -1);
                    finishWithStatus("UAF_OPERATION_RESULT", data.getStringExtra("componentName"), errorCode, nexsignStatusCode);
                    return;
                }

                if (errorCode == 0) {
                    // operationCode holds the index the check was sent with, so the candidate that
                    // passed is recorded even though selectedIndex moves on.
                    successfulInfos.add(selectedInfos.get(operationCode));
                }

                // check the policy for the next candidate before choosing
                if (++selectedIndex < selectedInfos.size()) {
                    checkPolicyFor(selectedInfos.get(selectedIndex));
                    return;
                }

                // Once all candidates are checked, those that passed are grouped by the policy's
                // accepted groups.
                if (successfulInfos != null && !successfulInfos.isEmpty()) {
                    AuthenticatorMatcher authenticatorMatcher = new AuthenticatorMatcher();
                    ImmutableList candidateList = ImmutableList.copyOf(successfulInfos);
                    Log.v(AuthenticatorMatcher.TAG, "getAvailableAuthenticators(" + candidateList + ", " + policy + ")");
                    Preconditions.checkNotNull(candidateList, "candidates is NULL");
                    Preconditions.checkNotNull(policy, "policy is NULL");

                    candidates = authenticatorMatcher.matchAcceptedAuthenticators(candidateList, policy.getAcceptedGroups());
                    if (candidates.isEmpty()) {
                        String componentName = data != null ? data.getStringExtra("componentName") : null;
                        finishWithStatus("UAF_OPERATION_RESULT", componentName != null ? componentName : "", (short) 5, 262149);
                        return;
                    }

                    // With nextPolicy, the groups are sorted using UserVerificationComparator.
                    if (nextPolicy) {
                        Collections.sort(candidates, new UserVerificationComparator());
                    }

                    List<AuthenticatorInfoMessage> messages = new ArrayList<>();
                    for (int i = 0; i < candidates.size(); i++) {
                        messages.add(new AuthenticatorInfoMessage(candidates.get(i).getAuthenticators()));
                    }

                    // The selector appears only for more than one group, except for Auth with
                    // nextPolicy, which runs the groups in order from 0 and moves on in the 4384
                    // branch after a failure. Example: Auth with nextPolicy and three groups runs
                    // group 0 without a selector.
                    if (messages.size() > 1 && (!operationType.equals("Auth") || !nextPolicy)) {
                        showAuthenticatorSelector(messages);
                        return;
                    }
                    startSelectedOperation(0);
                    return;
                }

                // No candidate passed: null data ends with errorCode 3, otherwise with errorCode
                // 5.
                if (data == null) {
                    finishWithStatus("UAF_OPERATION_RESULT", "", (short) 3, 262228);
                    return;
                }

                String componentName = data.getStringExtra("componentName");
                finishWithStatus("UAF_OPERATION_RESULT", componentName != null ? componentName : "", (short) 5, 262149);
            }
            break;

            // Result of the CHECK_POLICY request started in onCreate, handed on unchanged with its
            // own result code.
            case 9040:
                setResult(resultCode, data);
                if(UafClient.getListener() != null){
                    notifyOperationResult(resultCode, data);
                }
                finish();
                break;

            // Result of a startOperationForCandidates step. Any error ends the activity; for Reg,
            // if a first step had succeeded and set previousMessage, its registrations are
            // deregistered first.
            case 4400: {
                short errorCode = 5;

                if (data != null) {
                    errorCode = data.getShortExtra("errorCode", (short) 255);
                }
                if (errorCode != 0) {
                    if (previousMessage != null && operationType.equals("Reg")) {
                        startDeregistrationFromResponse(UafMessage.newBuilder(previousMessage).build());
                    }
                    finishWithError(data, errorCode, (data != null ? Integer.valueOf(data.getIntExtra("nexsignStatusCode", -1)) : null));
                    return;
                }

                // When every authenticator was a vendor authenticator, the 4401 result is answered
                // here and the sub-step switch below is skipped.
                if (allSdsAuthenticators) {
                    handleOperationResponse(data);
                    return;
                }

                // Sub-step 0 is the last step and 1 is the first of two; previousMessage must be
                // set before the second step starts so that its response can be merged.
                switch (operationCode) {
                    case 0:
                        handleOperationResponse(data);
                        break;

                    case 1:
                        // data is non-null here, because null data gives errorCode 5 and returns
                        // above.
                        previousMessage = UafMessage.fromJson(data.getStringExtra("message")).getUafProtocolMessage();
                        startOperationForCandidates(null);
                        break;

                    default:
                        setResult(RESULT_CANCELED);
                        if(UafClient.getListener() != null){
                            notifyOperationResult(RESULT_CANCELED, data);
                        }
                        finish();
                        overridePendingTransition(0, 0);
                }
            }
            break;

            // Selector result: OK with an index runs that group, OK without extras ends with
            // errorCode 255, and anything else ends with errorCode 3.
            case 4432: {
                if (resultCode == RESULT_OK) {
                    // The index extra must be an Integer or absent; an absent extra gives null,
                    // and startSelectedOperation then does nothing.
                    if (data != null && data.getExtras() != null) {
                        startSelectedOperation((Integer) data.getExtras().get("AuthenticatorInfoSelectedIndex"));
                    } else {
                        finishWithStatus(null, null, (short) 255, 262227);
                    }
                } else {
                    finishWithStatus(null, null, (short) 3, 262147);
                }
            }
            break;

            // Deregistration result. lastErrorCode lets a failed first step still run the second:
            // the failure is stored, and sub-step 1 runs the remaining AAIDs, while a second
            // failure ends the activity with its error. Example: step one returns 2 and step two
            // returns 0, so the second result counts and the activity ends with RESULT_OK.
            case 4448: {
                short errorCode = 5;

                if (data != null) {
                    errorCode = data.getShortExtra("errorCode", (short) 255);
                }

                if (lastErrorCode != 0 && errorCode != 0) {
                    lastErrorCode = 0;
                    finishWithError(data, errorCode, data != null ? Integer.valueOf(data.getIntExtra("nexsignStatusCode", -1)) : null);
                    return;
                }

                if (errorCode != 0) {
                    lastErrorCode = errorCode;
                }

                switch (operationCode) {
                    case 0: {
                        if (errorCode != 0) {
                            nexsignStatusCode = null;
                            if (data != null) {
                                nexsignStatusCode = data.getIntExtra("nexsignStatusCode", -1);
                            }
                            if (UafClient.getListener() != null) {
                                // The listener is told the step was cancelled, and the error is
                                // set as the activity result.
                                notifyOperationResult(RESULT_CANCELED, data);
                                finishWithError(data, errorCode, nexsignStatusCode);
                                return;
                            } else {
                                finishWithError(data, errorCode, nexsignStatusCode);
                                return;
                            }
                        }

                        // The activity result carries only errorCode 0 and the client's type and
                        // component, while the listener is given the client's own data; data is
                        // non-null here because null data gives errorCode 5.
                        Intent intent = new Intent();
                        intent.putExtra("errorCode", (short) 0);
                        intent.putExtra("UAFIntentType", data.getStringExtra("UAFIntentType"));
                        intent.putExtra("componentName", data.getStringExtra("componentName"));
                        setResult(RESULT_OK, intent);
                        if(UafClient.getListener() != null){
                            notifyOperationResult(RESULT_OK, data);
                        }
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;

                    case 1:
                        startDeregistration(null);
                        break;

                    default:
                        setResult(RESULT_CANCELED);
                        if(UafClient.getListener() != null){
                            notifyOperationResult(RESULT_CANCELED, data);
                        }
                        finish();
                        overridePendingTransition(0, 0);
                }
            }
            break;

            // Result of a single-authenticator operation; RESULT_OK passes the client's data
            // through unchanged.
            case 4384: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    if(UafClient.getListener() != null){
                        notifyOperationResult(RESULT_OK, data);
                    }
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }

                // For Auth with nextPolicy, a failure moves on to the next group in candidates;
                // once the groups run out, the failure is returned.
                if (nextPolicy && operationType.equals("Auth")) {

                    candidateIndex++;
                    if (candidateIndex < candidates.size()) {
                        startSelectedOperation(candidateIndex);
                        return;
                    }
                }
                setResult(RESULT_CANCELED, data);
                if(UafClient.getListener() != null){
                    notifyOperationResult(RESULT_CANCELED, data);
                }
                finish();
                overridePendingTransition(0, 0);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Sets up a transparent, untitled window and reads the caller's extras. The message is parsed
     * only when no UAFIntentType extra is given, since the type then comes from the message. Reg
     * and Auth keep the policy of the first request with UPV 1.0 or 1.1 and then start discovery
     * below, while Dereg, CHECK_POLICY and DISCOVER start their own step and return.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(this.getApplicationInfo().theme);
        getTheme().applyStyle(R.style.SdkBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        overridePendingTransition(0, 0);

        currentActivity = this;

        Intent callerIntent = getIntent();

        String uafIntent = callerIntent.getStringExtra("message");
        nextPolicy = callerIntent.getBooleanExtra("next_policy", false);


        requestCode = callerIntent.getIntExtra("requestCode", 0);

        // The vendor id has to be loaded before any AAID is tested against it.
        if(BaseOperation.clientVendorId == null){
            loadConfig();
        }

        operationType = callerIntent.getStringExtra("UAFIntentType");
        if (operationType == null) {
            uafMessage = UafMessage.fromJson(uafIntent);
            operationType = uafMessage.getOperationType();
        }

        switch (operationType) {
            case "Reg": {

                RegistrationRequestList registrationRequestList = RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());

                RegistrationRequest uafRequest = (RegistrationRequest) selectSupportedRequest(registrationRequestList.getRegistrationRequestList());

                policy = uafRequest.getPolicy();
                matcher = new CriteriaMatcher();
            }
            break;

            case "Auth": {

                AuthenticationRequestList authenticationRequestList = AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage());

                AuthenticationRequest uafRequest = (AuthenticationRequest) selectSupportedRequest(authenticationRequestList.getAuthenticationRequestList());

                policy = uafRequest.getPolicy();
                matcher = new CriteriaMatcher();
            }
            break;

            case "Dereg": {
                DeregistrationRequest request = (DeregistrationRequest) selectSupportedRequest(DeregistrationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getDeregistrationRequestList());

                matcher = new CriteriaMatcher();
                startDeregistration(request);
            }
            return;

            case "CHECK_POLICY":
                // The raw message string is forwarded, and the result comes back under 9040.
                UafClient.checkPolicy(this, 9040, uafIntent);
                return;

            case "DISCOVER": {
                startDiscover();
            }
            return;

            default:
                startDiscover();
                break;
        }
        // Reg and Auth reach this call after breaking out of the switch; discovery results arrive
        // in the 21456 branch.
        startDiscover();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the transition animation when the activity pauses, as the finishing paths do.
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the first request whose protocol version is 1.0 or 1.1, or null if there is none.
     */
    private ProtocolMessage selectSupportedRequest(List<? extends ProtocolMessage> requestList) {
        return Iterables.find(requestList, new Predicate<ProtocolMessage>() {
            @Override
            public boolean apply(ProtocolMessage arg) {
                // Both reference versions are built anew for each request tested and compared with
                // equals.
                com.zennelor.nexsign.spec.uaf.common.Version upv = arg.getOperationHeader().getUpv();
                com.zennelor.nexsign.spec.uaf.common.Version v10 = com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(1, 0).build();
                com.zennelor.nexsign.spec.uaf.common.Version v11 = com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(1, 1).build();
                if (upv.equals(v10)) {
                    return true;
                } else if (upv.equals(v11)) {
                    return true;
                }

                return false;
            }
        }, null);
    }

    private static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
