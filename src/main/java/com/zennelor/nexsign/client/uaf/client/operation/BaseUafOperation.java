package com.zennelor.nexsign.client.uaf.client.operation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.client.uaf.client.asm.operation.AsmOperation;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorPolicyFilter;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorSelection;
import com.zennelor.nexsign.client.uaf.client.trustedfacets.FacetManager;
import com.zennelor.nexsign.client.uaf.client.trustedfacets.VersionPredicate;
import com.zennelor.nexsign.client.uaf.client.ui.AuthenticatorInfoMessage;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.FinalChallengeParams;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import com.google.common.collect.Sets;
import com.google.common.io.BaseEncoding;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

/**
 * Abstract base class to implement UAF operations of the FIDO client.
 * <p>
 * It provides common utility methods such as sending response/status.
 * </p>
 */
abstract class BaseUafOperation implements UafOperation {

    /**
     * Arguments given to the constructor.
     */
    final OperationArgs session;

    /**
     * Create a UafOperation object.
     *
     * @param args The operation arguments.
     */
    BaseUafOperation(OperationArgs args) {
        // The messenger and context are read from this session by every helper, so a missing args
        // fails here rather than later.
        Preconditions.checkArgument(args != null, "args is NULL");

        this.session = args;
    }

    protected abstract String getLogTag();
    protected abstract boolean isSelectorRequired();

    /**
     * Execute the ASM operation for the given AAID.
     * A response with a non-OK status is reported through {@link #sendStatus} and yields {@code null}.
     */
    protected final AsmResponse executeAsmOperation(AsmOperation asmOperation, String aaid) {
        Log.v(getLogTag(), "executeAsmOperation(" + asmOperation + ", " + aaid + ") is called");

        AsmResponse asmResponse = asmOperation.executeForAaid(aaid);
        if (asmResponse == null) {
            Log.w(getLogTag(), "There is no AsmResponse as given AAID");
            return null;
        }

        short statusCode = asmResponse.getStatusCode();
        // Only OK returns the response; every other ASM status is mapped to a client status and
        // reported, so callers treat null as already handled.
        switch (statusCode) {
        case 0: // UAF_ASM_STATUS_OK
            return asmResponse;
        case 1: // UAF_ASM_STATUS_ERROR
            Log.w(getLogTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
            // Error, access denied and unknown codes all collapse to 255; only user cancellation
            // keeps its own code, 3.
            statusCode = 255;
            break;
        case 2: // UAF_ASM_STATUS_ACCESS_DENIED
            Log.w(getLogTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_ACCESS_DENIED");
            statusCode = 255;
            break;
        case 3: // UAF_ASM_STATUS_USER_CANCELLED
            Log.w(getLogTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_USER_CANCELLED");
            statusCode = 3;
            break;
        default:
            Log.w(getLogTag(), "ASMResponse has unsupported StatusCode");
            statusCode = 255;
            break;
        }
        // The mapped status is sent before returning null, so callers must not send a second
        // status for the same failure.
        this.sendStatus(statusCode, asmResponse.getNexsignStatudCode());

        return null;
    }

    /**
     * Choose a protocol message as we find with version 1.1 or 1.0.
     *
     * @param messages A list of protocol messages.
     * @return A protocol message that contains requests of version 1.1 or
     * v1.0, or {@code null} if not found.
     */
    protected ProtocolMessage chooseMessageAsVersion(List<? extends ProtocolMessage> messages) {
        Log.v(getLogTag(), "chooseMessageAsVersion(" + messages + ") is called");

        // Version 1.1 is tested before 1.0 for each message, but the first message in list order
        // that matches either wins, so a 1.0 message listed first is chosen over a later 1.1 one.
        return Iterables.find(messages, new Predicate<ProtocolMessage>() {
            @Override
            public boolean apply(ProtocolMessage message) {
                Version messageVersion = message.getOperationHeader().getUpv();
                Version supportedVersion = Version.newBuilder(1, 1).build();
                if (messageVersion.equals(supportedVersion)) {
                    return true;
                }
                supportedVersion = Version.newBuilder(1, 0).build();
                if (messageVersion.equals(supportedVersion)) {
                    return true;
                }
                return false;
            }
        }, null);
    }

    /**
     * Choose a protocol message as given uafProtocolVersion.
     *
     * @param messages A list of protocol messages.
     * @return A protocol message that contains requests of given
     * uafProtocolVersion, or {@code null} if not found.
     */
    protected ProtocolMessage chooseMessageForVersion(
        List<? extends ProtocolMessage> messages, final Version uafProtocolVersion
    ) {
        Log.v(getLogTag(), "chooseMessageAsVersion(" + messages + ") is called");

        // Returns the first message whose header version equals the requested one exactly, or null
        // when none does.
        return Iterables.find(messages, new Predicate<ProtocolMessage>() {
            @Override
            public boolean apply(ProtocolMessage message) {
                Version messageVersion = message.getOperationHeader().getUpv();
                return uafProtocolVersion.equals(messageVersion);
            }
        }, null);
    }

    /**
     * Get key hash taken from an APK file signature.
     *
     * <p>
     * Use getPackageInfo() to get the array of Signatures.
     * You must get the index 0 and convert to byte[].
     * After it, put byte[] to MessageDigest and digest algorithm name is SHA1.
     * </p>
     *
     * @param context The current application context.
     * @param packageName The APK package name that corresponds to currently running application.
     *
     * @return The key hash (of SHA1 algorithm) taken from the APK file signature,
     *         or null if process is failed.
     */
    protected final String getApkKeyHash(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(getLogTag(), "PackageManager.getPackageInfo() occur NameNotFoundException");
            return null;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // Only the first signature is hashed; a package signed with several keys yields the hash
        // of signature 0 alone.
        digest.update(packageInfo.signatures[0].toByteArray());

        String encoded = BaseEncoding.base64().omitPadding().encode(digest.digest());
        if (encoded == null) {
            return null;
        }

        // The result has the form "android:apk-key-hash:" followed by the encoded SHA-1 digest,
        // the same form that appId and caller facets are compared against.
        return "android:apk-key-hash:" + encoded;
    }

    /**
     * Get valid facet id between caller name and application ID.
     *
     * @param context
     *             The current application context.
     * @param appId An application identifier which is a URL of a published facet list.
     * @param origin An origin as caller facet id.
     * @param callerPackageName
     *             A package name of the app that sends application requests to the Client.
     * @param uafProtocolVersion
     *             UAF protocol version.
     * @return Valid facet id.
     */
    protected final String getValidatedFacetId(
        Context context, String appId, String origin,
        String callerPackageName, Version uafProtocolVersion
    ) {
        Log.v(getLogTag(), "getValidatedFacetId(context, " + appId
            + ", " + origin
            + ", " + callerPackageName
            + ") is called");
        Log.v(getLogTag(), "Caller: " + callerPackageName);

        // Every check below returns null rather than throwing, so callers must treat null as a
        // failed facet validation.
        FacetManager facetManager = FacetManager.getInstance();
        if (context == null) {
            Log.w(FacetManager.TAG, "context is null.");
            return null;
        }

        if ((callerPackageName == null) || (callerPackageName.isEmpty())) {
            Log.w(FacetManager.TAG, "context is invalid.");
            return null;
        }

        if (uafProtocolVersion == null) {
            Log.w(FacetManager.TAG, "uafMessageVersion is null.");
            return null;
        }
        Log.v(FacetManager.TAG, "determineFacetId is called."
            + "(" + String.format(
                "context=%s, callerPackageName=%s, appId=%s, origin=%s, uafMessageVersion=%s",
                context.toString(), callerPackageName, appId, origin, uafProtocolVersion.toString())
            + ")");

        // 1.Caller, Identify Facet ID List, 단말에 설치된 앱 정보 얻기
        Set<String> callerFacetIdList = null;
        // Without an origin the caller facets come from the installed package; with an origin that
        // origin is used as the only facet, but only if the calling package has the required
        // permission.
        if ((origin == null) || (origin.isEmpty())) {
            callerFacetIdList = facetManager.facetValidator.getSignatureHashes(
                context.getPackageManager(), callerPackageName
            );
        } else {
            if (!facetManager.facetValidator.hasBrowserPermission(
                context.getPackageManager(), callerPackageName
            )) {
                Log.d(FacetManager.TAG, "checkPermissionOfRequestingApp() is failed");
                callerFacetIdList = null;
            } else {
                callerFacetIdList = new HashSet<String>();
                callerFacetIdList.add(origin);
            }
        }
        if ((callerFacetIdList == null) || (callerFacetIdList.isEmpty())) {
            Log.w(FacetManager.TAG, "callerFacetId is empty.");
            return null;
        }

        // With no appId the first caller facet is returned; with a set of several facets the
        // choice depends on set iteration order.
        if ((appId == null) || (appId.isEmpty())) {
            return callerFacetIdList.iterator().next();
        }

        // 2. Browser, Identify Facet ID List
        if (!URLUtil.isHttpsUrl(appId)) {
            // https가 아니면, android:apk-key-hash 인지 확인.
            if (FacetManager.isAndroidApkKeyHash(appId)) {
                // callerFacet에 포함되어 있어야 한다.
                if (callerFacetIdList.contains(appId)) {
                    return appId;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            String requestedAppIdHost = FacetManager.getHost(appId);
            if (requestedAppIdHost.isEmpty()) {
                Log.w(FacetManager.TAG, "Host name is empty.(appid=" + appId + ")");
                return null;
            }

            // 3.callerFacet와 appid의 호스트명이 같으면 별도의 Evidence 과정 없이 통과
            if (callerFacetIdList.size() == 1) {
                String facetItem = callerFacetIdList.iterator().next();
                if (URLUtil.isHttpsUrl(facetItem)) {
                    String callerhost = FacetManager.getHost(facetItem);
                    if (requestedAppIdHost.equalsIgnoreCase(callerhost)) {
                        return facetItem;
                    }
                }
            }
        }

        // requested App ID에 대한 trusted facets 정의를 가져온다.
        TrustedFacetsList trustedFacetsList = facetManager.trustedFacetsProvider.getTrustedFacetsList(appId);
        if (trustedFacetsList == null) {
            Log.w(FacetManager.TAG, "trustedFacetsList is null.");
            return null;
        }

        // 4. With same version
        TrustedFacets selectedTrustedFacets = Iterables.find(trustedFacetsList.getTrustedFacetsList(),
                new VersionPredicate(facetManager, uafProtocolVersion), null);
        if (selectedTrustedFacets == null) {
            Log.w(FacetManager.TAG, "selectedTrustedFacets is null.");
            return null;
        }

        // 8.passed FaceID List
        Set<String> validatedFacetIdList = facetManager.facetValidator.filterTrustedIds(
            selectedTrustedFacets, appId);
        if (validatedFacetIdList.isEmpty()) {
            Log.w(FacetManager.TAG, "validatedFacetIdList is empty.");
            return null;
        }

        // validatedFacetIdList 와 callerFacetIdList 모두에 존재하는 것 중에서 선택
        Sets.SetView<String> matchedFacetIds = Sets.intersection(validatedFacetIdList, callerFacetIdList);
        if (matchedFacetIds.isEmpty()) {
            Log.w(FacetManager.TAG, "matchedFacetIds is empty.");
            return null;
        }

        return (String) matchedFacetIds.iterator().next();
    }

    /**
     * Create a final challenge that contains final challenge string,
     * and facet id and channel binding.
     *
     * @param finalChallenge The final challenge string.
     * @param appId An application identifier which is a URL of a published facet list.
     * @param facetId A caller's facet id we get in {@link #getValidatedFacetId}.
     * @param channelBinding Set the facetId and
     *            channelBinding the caller wants to use as part of the overall operation.
     * @return The created final challenge string,
     *         or {@code null} if building or encoding the parameters fails.
     */
    protected final String createFinalChallenge(
        String finalChallenge, String appId, String facetId, ChannelBinding channelBinding
    ) {
        Log.v(getLogTag(), "createFinalChallenge(" + finalChallenge
            + ", " + appId
            + ", " + facetId
            + ", " + channelBinding
            + ") is called");

        FinalChallengeParams finalChallengeParams;
        try {
            finalChallengeParams = FinalChallengeParams.newBuilder(finalChallenge, appId, facetId,
                    channelBinding).build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(getLogTag(),
                "FinalChallengeParams.newBuilder(" + finalChallenge + ", " + appId + ", " + facetId + ", " + channelBinding + ") is failed",
                e);
            return null;
        }

        String fcp;
        try {
            // The final challenge params are sent as the UTF-8 JSON encoded with a base64 codec
            // from BaseEncoding.
            fcp = BaseEncoding.base64Url().encode(
                finalChallengeParams.toJson().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(getLogTag(), "BaseEncoding.base64Url().encode(fcp) occur UnsupportedEncodingException");
            return null;
        }

        return fcp;
    }

    /**
     * Filter the matched authenticators,
     * that meet the authenticator policy processing rules.
     *
     * @param policy Server policy.
     * @return A list of Authenticators,
     * that meet the criteria specified in the policy, or an empty list.
     */
    protected List<AuthenticatorSelection> filterMatchedAuthenticators(
        Policy policy, String appId, List<Transaction> transactions
    ) {
        Log.v(getLogTag(),
            "filterMatchedAuthenticators(" + policy + ") is called");

        // Candidates come from the lazily started registry, so the first call here may start it.
        ImmutableList<AuthenticatorInfo> candidates = getAuthenticatorSource().getAuthenticatorInfos();
        AuthenticatorPolicyFilter AuthenticatorPolicyFilter =
            new AuthenticatorPolicyFilter(appId, transactions, session.messenger);
        return AuthenticatorPolicyFilter.getAvailableAuthenticators(candidates, policy);
    }

    /**
     * Send authenticatorInfo to the authenticator selection view
     * to display UI.
     *
     * @param matchedAuthenticators  A list of AuthenticatorSelection that contains AuthenticatorInfos
     *             to display in the authenticator selection list view.
     * @return true If send authenticatorInfo to the authenticator selection view is success.
     *         otherwise false.
     */
    protected final boolean sendAuthenticatorInfosToSelector(
        List<AuthenticatorSelection> matchedAuthenticators
    ) {
        Log.v(getLogTag(), "sendAuthenticatorInfosToSelector(" + matchedAuthenticators
            + ") is called");

        ArrayList<AuthenticatorInfoMessage> infoList = new ArrayList<AuthenticatorInfoMessage>();
        // Selections whose info message cannot be built are skipped with a warning; only the rest
        // are counted.
        for (AuthenticatorSelection matchedAuthenticator : matchedAuthenticators) {
            try {
                infoList.add(
                    new AuthenticatorInfoMessage(matchedAuthenticator.getAuthenticators()));
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(getLogTag(),
                    "new AuthenticatorInfoMessage("
                    + "matchedAuthenticators=" + matchedAuthenticator.getAuthenticators()
                    + ") occurred Exception."
                );
            }
        }

        if (infoList.isEmpty()) {
            Log.w(getLogTag(), "infoList is empty.");
            return false;
        }

        // With exactly one entry the selector UI is skipped and index 0 is chosen directly through
        // onResult, which throws unless a subclass overrides it.
        if (1 == infoList.size()) {
            Log.v(getLogTag(), "infoList size is 1");
            onResult(0);
            return true;
        }

        // With two or more entries the user picks in the selector, which reports back to this
        // object as the callback.
        session.messenger.sendAuthenticators(infoList, this);

        return true;
    }

    /**
     * Send an UAF response message.
     *
     * @param responseMessage The response message string.
     */
    protected final void sendResponse(String responseMessage) {
        Log.v(getLogTag(), "sendResponse(" + responseMessage + ") is called");

        UafMessage uafMessage = UafMessage.newBuilder(responseMessage).build();
        Log.v(getLogTag(), "Invoke sendProtocolResponse(" + uafMessage + ")");

        session.messenger.sendProtocolResponse(uafMessage.toJson());
    }

    /**
     * Send an empty response.
     */
    protected final void sendEmptyResponse() {
        session.messenger.sendProtocolResponse(null);
    }

    /**
     * Send a status code and an error message through the messenger.
     *
     * @param statusCode The status code.
     * @param errMessage The error message.
     */
    protected final void sendStatus(short statusCode, Integer errMessage) {
        // A null message is rejected before anything is sent, so no status goes out without one.
        Preconditions.checkArgument(errMessage != null, "errMessage is NULL");

        session.messenger.sendStatus(statusCode, errMessage);
        // The status is always sent first; the code only decides the log level: 0 verbose, 1 and 3
        // debug, all else warning.
        switch (statusCode) {
        case 0:
            Log.v(getLogTag(), String.valueOf(errMessage));
            break;
        case 1:
        case 3:
            Log.d(getLogTag(), String.valueOf(errMessage));
            break;
        default:
            Log.w(getLogTag(), String.valueOf(errMessage));
            break;

        }
    }

    private AuthenticatorRegistry authenticatorSource;
    protected final AuthenticatorRegistry getAuthenticatorSource() {
        // Created on first use and then reused for the life of this operation; not synchronized.
        if (authenticatorSource == null) {
            authenticatorSource =
                AuthenticatorRegistry.getStartedInstance(session.context, session.messenger);
        }
        return authenticatorSource;
    }

    @Override
    public void onResult(Integer negotiatedVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDone() {
        Log.v(getLogTag(), "Enter execute()");
        // The callback re-enters the operation's run, so a subclass must make run safe to call
        // again.
        this.run();
        Log.v(getLogTag(), "Exit execute()");
    }
}
