/*
 * Runs a two-step authentication or confirmation exchange with a UMA server on Android. It first
 * sends a request built from the operation parameters. The server's reply supplies a context id,
 * an authorization code, a system group and nested requests. Each nested UAF request is run on the
 * device through UafClient; each result comes back through processOperationResponse, which stores
 * the assertion and advances the shared IteratorResolver. When the iteration completes, the
 * gathered assertions are posted back and the outcome goes to the listener. Two branches replace
 * the UAF step: a pass-client branch run by the pass manager, and a shared-device branch that
 * saves a biometric template and resumes the iterator once its result arrives.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.AuthenticationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.ConfirmationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.SdMessageConverter;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.operation.SdBioOperation;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.operation.SdUmaExtension;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.security.SdBioTemplateManager;
import com.zennelor.nexsign.client.uma.devkit.util.AsyncIterator;
import com.zennelor.nexsign.client.uma.devkit.util.CertificationUtil;
import com.zennelor.nexsign.client.uma.devkit.util.IteratorResolver;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UmaAuthenticateOperation extends UmaOperation {
    private static final String TAG = "UmaAuthenticateOperation";

    /**
     * Chosen once in the constructor: operation "20" gives AUTHENTICATION and any other value
     * gives CONFIRMATION. It selects which API handles both the request and the response, and the
     * UAF operation code used in run.
     */
    private Actions action;
    private AuthenticationAPI authenticationApi;
    private ConfirmationAPI confirmationApi;

    /**
     * UAF assertions collected in processOperationResponse and posted in onCompleted. The list is
     * replaced with an empty one on each successful request return.
     */
    private List<Assertion> assertions;

    /**
     * contextId and authorizationCode come from the request return and are copied into the
     * response post. systemGroup is used only to build the key alias on deregistration.
     */
    private String contextId;
    private String authorizationCode = null;
    private String systemGroup;
    /**
     * Walks the server's nested requests one at a time. next() moves to the following request, and
     * abort() is called when a UAF launch or result fails.
     */
    private IteratorResolver resolver;
    /**
     * Set by the iteration listener just before a UAF request is launched.
     * processOperationResponse reads it to decide whether the returned message is kept as an
     * assertion.
     */
    private AssertionType assertionType;

    /**
     * Becomes true after the first shared-device result, so any later activity results take the
     * UAF path instead.
     */
    private boolean sharedDeviceHandled;

    /**
     * For tenant "t", app "a" and operation "20", this gives "t/a/uma/v2/auth/req". Any other
     * operation gives "t/a/uma/v2/confirm/req".
     */
    private static String buildRequestPath(UmaParameters parameters) {
        return parameters.getOperation().equals("20")
                ? parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/auth/req"
                : parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/confirm/req";
    }

    /**
     * Builds the request message from the base url plus the path that matches the operation, then
     * delegates to the message-based constructor.
     */
    public UmaAuthenticateOperation(String url, Activity activity, UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        this(new NetworkMessage(url, buildRequestPath(parameters), null), activity, parameters, listener, converter);
    }

    public UmaAuthenticateOperation(NetworkMessage message, Activity activity, UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        super(activity, listener, parameters, message, converter);

        // Only the first target authenticator is used later, by the pass manager and in the key
        // alias, so a larger list is reported to the listener as a failure. Construction still
        // completes afterwards.
        if (parameters.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "TargetAuthenticators size must be 1.");
        }

        action = parameters.getOperation().equals("20")
                ? Actions.AUTHENTICATION : Actions.CONFIRMATION;
        // Both services are created up front. action decides which one is called.
        authenticationApi = createService(AuthenticationAPI.class);
        confirmationApi = createService(ConfirmationAPI.class);
        assertions = new ArrayList<>();

        resolver = new IteratorResolver();
    }

    @Override
    public void processOperationRequest() {
        // A null system type code, or "B2B", sends the request directly. Any other code waits for
        // ensurePassReady before the request is made.
        if (parameters.getSystemTypeCode() != null && !parameters.getSystemTypeCode().equals("B2B")) {
            ensurePassReady(new PassListener() {
                @Override
                public void doOperation() {
                    requestAuthentication();
                }
            });
        } else {
            requestAuthentication();
        }
    }

    @Override
    public void processOperationResponse(Intent data) {
        Map<String, String> extension = parameters.getExtension();
        if(extension != null) {
            String sharedDeviceOpType = extension.get("SD_SHARED_DEVICE_USR_OP_TYPE");
            // The shared-device result is routed only for user-auth or user-dereg shared
            // operations, and only before sharedDeviceHandled is set.
            if (!sharedDeviceHandled && parameters.isSharedDeviceOp() && ("SD_OP_USER_AUTH".equals(sharedDeviceOpType)
                    || "SD_OP_USER_DEREG".equals(sharedDeviceOpType))) {
                // The shared device result is handled only once
                handleSharedDeviceResult(data);
                return;
            }
        }
        // A non-zero UafClient error code aborts the iteration. Otherwise the next nested request
        // is run, or the response is posted if none remain.
        if (UafClient.getErrorCode(data) != 0) {
            resolver.abort();
        } else {
            // Only UAF results add an assertion, taken from the "message" extra of the returned
            // intent.
            if (assertionType.equals(AssertionType.UAF)) {
                assertions.add(new Assertion(AssertionType.UAF, data.getStringExtra("message")));
            }
            resolver.next();
        }
    }

    private void handleSharedDeviceResult(Intent data) {
        sharedDeviceHandled = true;

        // A missing status extra reads as Integer.MIN_VALUE and falls into the default failure
        // branch.
        int result = data.getIntExtra("SD_STATUS_CODE", Integer.MIN_VALUE);
        // Status 1 resumes the nested-request iteration that was held back while the shared-device
        // operation ran. Status 2 cancels, and every other value is reported as a shared-device
        // authentication failure.
        switch (result) {
            case 1:
                resolver.next();
                break;
            case 2:
                listener.onCancel();
                break;
            case 4:
                listener.onFailure(UmaStatusCode.SD_AUTHENTICATION_FAIL.getCode(), "## fail");
                break;
            default:
                listener.onFailure(UmaStatusCode.SD_AUTHENTICATION_FAIL.getCode(), "## fail");
                break;
        }
    }

    private void requestAuthentication() {
        UmaAuthenticationRequestGet request = new UmaAuthenticationRequestGet(parameters.getTenant(),
                parameters.getApp(), action, parameters.getUserId(), parameters.getDeviceId(),
                parameters.getServiceId(), parameters.getTargetAuthenticators(), parameters.getTxData(), parameters.getTcType());

        // The caller's extension map is sent with the request when one is set.
        if (parameters.getExtension() != null) {
            request.setExtension(parameters.getExtension());
        }

        // Without an active pass client, stored offline logs go out as JSON under "offlineLogs".
        // The new map replaces the extension set just above. The logs are deleted only after the
        // server returns success.
        if (!passClientActive) {
            if (OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
                Map<String, String> extension = new HashMap<>();
                String logDataListJson = OfflineLocalDataManager.getLogDataListJson(activity, parameters);
                extension.put("offlineLogs", logDataListJson);
                request.setExtension(extension);
            }
        }

        // The shared-device fields are written into the parameters' extension. The success
        // callback later reads the operation type and "SD_BIO_TYPE" from that map.
        if (parameters.isSharedDeviceOp()) {
            parameters.setExtension(SdUmaExtension.addRequestExtensionForSharedDevice(activity, parameters));
        }

        UmaCallback<UmaAuthenticationRequestReturn> authReqListener = new UmaCallback<UmaAuthenticationRequestReturn>() {
            @Override
            public void onFailure(int statusCode, String message) {
                listener.onFailure(statusCode, message);
            }

            @Override
            public void onSuccess(UmaAuthenticationRequestReturn dto) {
                int errorCode = dto.getUmaStatusCode();
                // A transport success can still carry a non-success UMA status. That status ends
                // the flow with a generic message.
                if(errorCode != UmaStatusCode.SUCCESS.getCode()) {
                    listener.onFailure(errorCode, "authentication failed");
                    return;
                }

                // Clears assertions left over from an earlier run, so the response carries only
                // those gathered for this context.
                assertions = new ArrayList<>();

                contextId = dto.getContextId();
                authorizationCode = dto.getAuthorizationCode();
                systemGroup = dto.getSystemGroup();

                // With an active pass client, no nested requests are run here. The pass manager
                // performs the operation for the first target authenticator and reports back
                // through the listener below.
                if (passClientActive) {
                    passManager.requestPassOperation(parameters.getOperation(), parameters.getServiceId(), parameters.getUserId(), parameters.getTargetAuthenticators().get(0), new UmaDevKit.UmaOperationListener() {
                        @Override
                        public void onCancel() {
                            Log.v(TAG, "auth pass operation is canceled.");
                            listener.onCancel();
                        }

                        @Override
                        public void onFailure(int errCode, String message) {
                            Log.v(TAG, "auth pass operation is failed.");
                            // A biometric mismatch is not reported as a failure. The flow still
                            // posts a response, and onCompleted adds the mismatch status when
                            // authUrl is null.
                            if (errCode == UmaStatusCode.PASS_CLIENT_NOT_MATCHED_USER_BIOMETRICS.getCode()) {
                                finishAuthenticationFlow();
                            } else {
                                listener.onFailure(errCode, "authentication failed in samsungpass");
                            }
                        }

                        @Override
                        public void onSuccess(int code, Intent data) {
                            Log.v(TAG, "auth pass operation is succeeded.");
                            handlePassResult(data);
                        }
                    });
                } else {
                    // The server has accepted the request, so any offline logs sent with it are
                    // removed from local storage.
                    if (OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
                        OfflineLocalDataManager.removeLogDataList(activity, parameters);
                    }

                    List<Request> requests = dto.getNestedRequests();
                    resolver.setIterator(requests.iterator());
                    resolver.setListener(iterationListener);

                    // The resolver's iterator and listener are installed before any next() call.
                    // next() then starts with the first nested request, or waits for the
                    // shared-device result.
                    Map<String, String> extension = parameters.getExtension();
                    if (extension == null) {
                        resolver.next();
                    } else {
                        String sharedDeviceOpType = extension.get("SD_SHARED_DEVICE_USR_OP_TYPE");
                        if (parameters.isSharedDeviceOp() && ("SD_OP_USER_AUTH".equals(sharedDeviceOpType)
                                || "SD_OP_USER_DEREG".equals(sharedDeviceOpType))) {
                            // If the template from the server's extension cannot be saved, the
                            // flow stops before any biometric operation starts.
                            if (!SdBioTemplateManager.saveTemplate(activity, parameters, dto.getExtension())) {
                                listener.onFailure(UmaStatusCode.SD_CACHE_SAVE_FAIL.getCode(), "sd template or cache save failed");
                                return;
                            }

                            // The resolver is not advanced here. The biometric operation's result
                            // arrives in processOperationResponse, and handleSharedDeviceResult
                            // calls next() on status 1.
                            SdBioOperation.requestBiometricsOperation(activity,
                                    SdMessageConverter.convertToSharedUmaParametersForRequestBiometricsOperations(parameters),
                                    sharedDeviceOpType, parameters.getExtension().get("SD_BIO_TYPE"));
                        } else {
                            resolver.next();
                        }
                    }
                }
            }
        };

        if (action.equals(Actions.AUTHENTICATION)) {
            authenticationApi.request(requestUrl, request).enqueue(authReqListener);
        } else {
            // Confirmation requests also carry the caller's OTP id.
            request.setOtpId(parameters.getOtpId());
            confirmationApi.request(requestUrl, request).enqueue(authReqListener);
        }
    }

    private void handlePassResult(Intent data) {
        // The pass client's token is kept in authUrl. onCompleted copies it into the response
        // together with the pass app id and the app signature hash.
        authUrl = data.getStringExtra("authToken");

        if (authUrl != null) {
            finishAuthenticationFlow();
        } else {
            listener.onFailure(UmaStatusCode.TOKEN_INVALID_STATUS.getCode(), "not exist SamsungPass token");
        }
    }

    /**
     * Installs an empty iterator with the same listener, so no nested request is left to run
     * before completion. This lets the pass branch share the response posting in onCompleted.
     */
    private void finishAuthenticationFlow() {
        Set<Request> emptyRequestIterator = new HashSet<>();
        resolver.setIterator(emptyRequestIterator.iterator());
        resolver.setListener(iterationListener);
        resolver.next();
    }

    /**
     * run launches one nested request at a time, onCompleted posts the collected assertions, and
     * onFailed reports an internal client error.
     */
    private final AsyncIterator.IterationListener<Request> iterationListener = new AsyncIterator.IterationListener<Request>() {
        @Override
        public void run(IteratorResolver resolver, Request value) {
            String request = value.getValue();

            // Only requests of type "UAF" launch anything; requests of any other type start
            // nothing in run.
            if (value.getType().equals("UAF")) {
                assertionType = AssertionType.UAF;
                int uafOperationCode;
                // Code 20 is passed to UafClient for authentication and code 21 for confirmation.
                if (action.equals(Actions.AUTHENTICATION)) {
                    uafOperationCode = 20;
                    // A false return means the request could not be launched, so the iteration
                    // aborts. On true, the result returns through processOperationResponse.
                    if (!UafClient.processAuthenticationRequest(activity, uafOperationCode, request)) {
                        resolver.abort();
                    }
                } else {
                    uafOperationCode = 21;
                    if (!UafClient.processAuthenticationRequest(activity, uafOperationCode, request)) {
                        resolver.abort();
                    }
                }
            }
        }

        @Override
        public void onCompleted() {
            // The response reuses the contextId and authorizationCode stored from the request
            // return, along with the assertion list.
            UmaAuthenticationResponsePost response = new UmaAuthenticationResponsePost(Actions.AUTHENTICATION,
                    parameters.getTenant(), parameters.getApp(), parameters.getUserId(), parameters.getDeviceId(),
                    contextId, assertions, parameters.getServiceId());
            response.setAuthorizationCode(authorizationCode);
            // Pass-client runs send either the pass token, app id and certificate hash, or only
            // the mismatch status when no token was received.
            if (passClientActive) {
                if (authUrl != null) {
                    response.setAuthToken(authUrl);
                    response.setAppId(PassOperationManager.getSamsungPassAppId());
                    response.setAppCertHash(PassOperationManager.computeSignatureHash(activity));
                } else {
                    response.setPassStatusCode(UmaStatusCode.PASS_CLIENT_NOT_MATCHED_USER_BIOMETRICS.getCode());
                }
            }
            UmaCallback<UmaAuthenticationResponseResult> authResListener = new UmaCallback<UmaAuthenticationResponseResult>() {
                @Override
                public void onFailure(int statusCode, String message) {
                    listener.onFailure(statusCode, message);
                }

                @Override
                public void onSuccess(UmaAuthenticationResponseResult dto) {
                    int errorCode = dto.getUmaStatusCode();
                    if (errorCode == UmaStatusCode.SUCCESS.getCode()) {
                        Intent intent = new Intent();
                        Map<String, String> tempAuthParameters = dto.getSsoToken();
                        // The SSO token map and the OTP are optional. Only the values that are
                        // present are returned as "ID_TOKEN" and "OTP_NUMBER" extras.
                        if (tempAuthParameters != null) {
                            intent.putExtra("ID_TOKEN", tempAuthParameters.get("ID_TOKEN"));
                        }

                        String otp = dto.getOtp();
                        if (otp != null) {
                            intent.putExtra("OTP_NUMBER", otp);
                        }

                        // After a successful shared-device user-reg or user-dereg, the cached
                        // template is removed. For tenant "t", app "a", client "c", user "u" and
                        // bio type "f", the prefix is "SDtac" and the alias is "SDuf".
                        if (parameters.isSharedDeviceOp()) {
                            String operationType = parameters.getExtension().get("SD_SHARED_DEVICE_USR_OP_TYPE");
                            if ("SD_OP_USER_REG".equals(operationType) || "SD_OP_USER_DEREG".equals(operationType)) {
                                Map<String, String> extension = parameters.getExtension();
                                String deviceId = extension.get("SD_BIO_TYPE");
                                String userId = extension.get("SD_USR_ID");
                                // A NullPointerException during removal is only logged, so success
                                // is still reported.
                                try {
                                    String aliasPrefix = "SD" + parameters.getTenant() + parameters.getApp() + parameters.getClientId();
                                    String tempAlias = "SD" + userId + deviceId;
                                    SdBioTemplateManager.removeTemplate(activity, aliasPrefix, tempAlias);
                                } catch (NullPointerException e) {
                                    Log.d(TAG, "SdBioTemplateManager.removeTemplate exception : " + e);
                                }
                            }
                        }
                        listener.onSuccess(errorCode, intent);
                    } else {
                        Log.d(TAG, "Authentication failure.");

                        String message;
                        // On deregistration after wrong biometric tries, the first next request is
                        // run through UafClient with code 40, but only without a pass client. The
                        // key stored under "systemGroup|deviceId|userId|authenticator" as UTF-8
                        // bytes is then removed.
                        if (UmaStatusCode.UMA_DEREGISTERED_SINCE_WRONG_BIO_AUTHENTICATION_TRIES.getCode() == errorCode) {
                            if (!passClientActive) {
                                String secondAuthRequest = dto.getNextRequests().get(0).getValue();
                                UafClient.processDeregistrationRequest(activity, 40, secondAuthRequest);
                            }

                            String alias = systemGroup + "|" + parameters.getDeviceId() + "|" + parameters.getUserId() + "|" + parameters.getTargetAuthenticators().get(0);
                            try {
                                CertificationUtil.removeKey(activity, alias.getBytes("UTF-8"));
                            } catch (IOException e) {
                                Log.e(TAG, e.toString());
                            }

                            Map<String, String> extension = dto.getExtension();
                            Log.d(TAG, "Deregistered. Wrong bio authentication tries: " + "0");
                            // The failure message is the server's "errorCount" extension value,
                            // not descriptive text.
                            message = extension.get("errorCount");
                        } else if (UmaStatusCode.UMA_UNACCEPTABLE_CLIENT_CAPABILITIES.getCode() == errorCode) {
                            Map<String, String> extension = dto.getExtension();
                            Log.d(TAG, "Wrong bio authentication try: " + "0");
                            message = extension.get("errorCount");
                        } else {
                            // Any other status is reported here, and the return keeps the shared
                            // onFailure below from firing a second time.
                            listener.onFailure(errorCode, "server request failed");
                            return;
                        }
                        listener.onFailure(errorCode, message);
                    }
                }
            };

            if (action.equals(Actions.AUTHENTICATION)) {
                authenticationApi.response(responseUrl, response).enqueue(authResListener);
            } else {
                // Confirmation responses carry the OTP id and, for shared-device runs, the
                // shared-device response extension.
                response.setOtpId(parameters.getOtpId());
                if (parameters.isSharedDeviceOp()) {
                    Map<String, String> extensions = SdUmaExtension.addResponseExtensionForSharedDevice(activity, parameters);
                    response.setExtension(extensions);
                }
                confirmationApi.response(responseUrl, response).enqueue(authResListener);
            }
        }

        @Override
        public void onFailed() {
            // Reached when the iteration aborts, for example after a UAF launch or result fails.
            listener.onFailure(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode(), "Unable to authenticate.");
        }
    };
}
