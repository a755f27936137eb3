/*
 * Runs a deregistration against the server and cleans up matching local data.
 * sendDeregistrationRequest posts the request, and handleRequestResult branches on the server's
 * no-authentication flag and on whether the pass client is active. It can finish at once,
 * deregister locally through UafClient, or first authenticate each nested request and then post a
 * response. Nested requests are walked by an IteratorResolver: each run step hands one message to
 * UafClient, and processOperationResponse resumes the walk when the result Intent arrives.
 * contextId, authAssertion and authUrl carry state from one stage to the next.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.DeregistrationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineKeyManager;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.security.SdBioTemplateManager;
import com.zennelor.nexsign.client.uma.devkit.util.AsyncIterator;
import com.zennelor.nexsign.client.uma.devkit.util.IteratorResolver;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponseResult;
import com.zennelor.nexsign.spec.uma.message.UmaMessage;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class UmaDeregisterOperation extends UmaOperation {

    private static final String logTag = UmaDeregisterOperation.class.getSimpleName();

    /**
     * Created once in the constructor and used for both the request call and the response call.
     */
    private DeregistrationAPI deregistrationApi;

    /**
     * Shared by every iteration this operation starts, so processOperationResponse can call next
     * or abort on whichever walk is running.
     */
    private IteratorResolver iteratorResolver;

    /**
     * Overwritten by each successful authentication step, so the response post carries the
     * assertion of the last nested request processed.
     */
    private Assertion authAssertion;

    /**
     * Taken from the request result and echoed back in the response post so the server can match
     * the two.
     */
    private String contextId;

    private List<Assertion> assertions;

    /**
     * More than one target authenticator is reported to the listener as
     * INVALID_PARAMETER_FIELD_SIZE, but construction still goes on and the API, list and resolver
     * are still created.
     */
    public UmaDeregisterOperation(NetworkMessage networkMessage,
                                  Activity activity,
                                  UmaParameters parameters,
                                  UmaDevKit.UmaOperationListener listener,
                                  com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter messageConverter) {
        super(activity, listener, parameters, networkMessage, messageConverter);

        if (parameters.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "TargetAuthenticators size must be 1.");
        }
        deregistrationApi = createService(DeregistrationAPI.class);
        assertions = new ArrayList<Assertion>();
        iteratorResolver = new IteratorResolver();
    }

    /**
     * Builds the relative request path from tenant and app, for example tenant "t1" and app "a1"
     * give "t1/a1/uma/v2/dereg/req".
     */
    public UmaDeregisterOperation(String baseUrl,
                                  Activity activity,
                                  UmaParameters parameters,
                                  UmaDevKit.UmaOperationListener listener,
                                  com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter messageConverter) {
        this(new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/dereg/req", null),
                activity, parameters, listener, messageConverter);
    }

    /**
     * A no-authentication reply only needs local deregistration of each nested request. Otherwise
     * each nested request is authenticated first and the assertion is sent back in a response
     * post.
     */
    private AsyncIterator.IterationListener selectListener(boolean isNoAuth) {
        AsyncIterator.IterationListener listener;
        if (isNoAuth) {
            listener = createDeregistrationListener();
        } else {
            listener = createResponseListener();
        }
        return listener;
    }

    /**
     * Stores the token returned by the pass client in authUrl, which the response listener's
     * onCompleted attaches to the response post.
     */
    private void runPassIteration(Intent data, AsyncIterator.IterationListener listener) {
        authUrl = data.getStringExtra("authToken");

        // Nothing to iterate: the listener completes right away using the auth token.
        HashSet<Request> set = new HashSet<>();
        iteratorResolver.setIterator(set.iterator());
        iteratorResolver.setListener(listener);
        iteratorResolver.next();
    }

    private void handleRequestResult(UmaDeregistrationRequestReturn deregistrationRequestReturn) {

        int statusCode = deregistrationRequestReturn.getUmaStatusCode();

        // Stored before the status check, so a failed reply still overwrites any earlier context
        // id.
        contextId = deregistrationRequestReturn.getContextId();

        if (statusCode != UmaStatusCode.SUCCESS.getCode()) {
            listener.onFailure(statusCode, "Request receive error.");
            return;
        }

        // With the pass client active and no authentication required, the operation succeeds at
        // once, and neither local deregistration nor offline cleanup runs.
        if (passClientActive && deregistrationRequestReturn.isNoAuthentication()) {
            listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), null);
            return;
        }

        AsyncIterator.IterationListener listener = selectListener(deregistrationRequestReturn.isNoAuthentication());

        // Offline seed, key and template data named in the reply's extension are removed before
        // the local deregistration walk starts.
        if (deregistrationRequestReturn.isNoAuthentication()) {
            clearOfflineData(deregistrationRequestReturn);
        }

        if (passClientActive) {
            Log.d(logTag, "pass operation");
            passManager.requestPassOperation(
                    parameters.getOperation(),
                    parameters.getServiceId(),
                    parameters.getUserId(),
                    parameters.getTargetAuthenticators().get(0),
                    new UmaDevKit.UmaOperationListener() {
                        @Override
                        public void onSuccess(int statusCode, Intent data) {
                            android.util.Log.v(logTag, "unbind pass operation is succeeded.");
                            runPassIteration(data, listener);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            android.util.Log.v(logTag, "unbind pass operation is failed.");
                            UmaDeregisterOperation.this.listener.onFailure(statusCode, "authentication failed in SamsungPass");
                        }

                        @Override
                        public void onCancel() {
                            android.util.Log.v(logTag, "unbind pass operation is canceled.");
                            UmaDeregisterOperation.this.listener.onCancel();
                        }
                    }
            );
        } else {
            // Offline logs were attached to the request as "offlineLogs" when the pass client is
            // inactive, so they are dropped once the server has answered successfully.
            if (OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
                OfflineLocalDataManager.removeLogDataList(activity, parameters);
            }

            // Each nested request holds one message that the selected listener's run hands to
            // UafClient.
            List<Request> requests = deregistrationRequestReturn.getNestedRequests();
            iteratorResolver.setIterator(requests.iterator());
            iteratorResolver.setListener(listener);
            iteratorResolver.next();
        }
    }

    /**
     * Only the presence of the "deleteOfflineKey" key matters, and its value is ignored.
     * "uafRegInfo" must be a JSON array of OfflineTemplateInfo; each entry's user-verification
     * code is mapped to an offline authenticator type whose template info is removed. Malformed
     * JSON returns false, after the seed and key may already have been removed. Callers ignore the
     * result.
     */
    private boolean clearOfflineData(UmaMessage msg) {
        Map<String, String> extension = msg.getExtension();

        if (null != extension && extension.containsKey("deleteOfflineKey")) {
            OfflineLocalDataManager.removeSeedData(activity, parameters);
            OfflineKeyManager.removeKey(activity, parameters);
        }

        if (null != extension && extension.containsKey("uafRegInfo")) {

            List<OfflineTemplateInfo> offlineTemplateInfoList;
            try {
                offlineTemplateInfoList = Arrays.asList(new Gson().fromJson(extension.get("uafRegInfo"), OfflineTemplateInfo[].class));
            } catch (JsonSyntaxException e) {
                android.util.Log.v(logTag, e.getMessage());
                return false;
            }

            for (OfflineTemplateInfo offlineTemplateInfo : offlineTemplateInfoList) {
                OfflineLocalDataManager.removeTemplateInfo(activity, UAFAuthenticatorChecker.convertUserVerificationTypeToOfflineAuthenticatorType(offlineTemplateInfo.getUafUsrVrfCd()), parameters);
            }
        }

        return true;
    }

    /**
     * Authenticates each nested request, then posts contextId and the last assertion. After server
     * success without the pass client, the message of the reply's first nested request is
     * deregistered locally, offline data is cleared and, for shared-device use, the stored
     * biometric templates are removed.
     */
    private AsyncIterator.IterationListener createResponseListener() {
        return new AsyncIterator.IterationListener<Request>() {
            @Override
            public void onCompleted() {
                UmaDeregistrationResponsePost deregistrationResponsePost = new UmaDeregistrationResponsePost(
                        parameters.getTenant(),
                        parameters.getApp(),
                        parameters.getUserId(),
                        parameters.getDeviceId(),
                        parameters.getServiceId(),
                        contextId,
                        authAssertion
                );
                // When the pass client is used, the server also needs the pass token, its app id
                // and the signature hash of the calling app.
                if (passClientActive) {
                    deregistrationResponsePost.setAuthToken(authUrl);
                    deregistrationResponsePost.setAppId(PassOperationManager.getSamsungPassAppId());
                    deregistrationResponsePost.setAppCertHash(PassOperationManager.computeSignatureHash(activity));
                }
                deregistrationApi.response(responseUrl, deregistrationResponsePost)
                        .enqueue(new UmaCallback<UmaDeregistrationResponseResult>() {
                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                listener.onFailure(statusCode, errorMsg);
                            }

                            @Override
                            public void onSuccess(UmaDeregistrationResponseResult deregistrationResponseResult) {
                                int statusCode = deregistrationResponseResult.getUmaStatusCode();
                                if (statusCode == UmaStatusCode.SUCCESS.getCode()) {
                                    if (!passClientActive) {
                                        // Expects the success reply to carry at least one nested
                                        // request. An empty list throws IndexOutOfBoundsException
                                        // here.
                                        String message = deregistrationResponseResult.getNestedRequests().get(0).getValue();
                                        UafClient.processDeregistrationRequest(activity,
                                                Integer.parseInt("40"), message);
                                        clearOfflineData(deregistrationResponseResult);

                                        if (parameters.isSharedDeviceOp()) {
                                            // Container id is "SD" followed by tenant, app and
                                            // clientId, for example "t1", "a1" and "c1" give
                                            // "SDt1a1c1".
                                            String containerId = "SD" + parameters.getTenant() + parameters.getApp() + parameters.getClientId();
                                            SdBioTemplateManager.removeAllTemplates(activity, containerId);
                                        }
                                    }
                                    listener.onSuccess(statusCode, null);
                                } else {
                                    listener.onFailure(statusCode, "server request failed.");
                                }
                            }
                        });
            }

            @Override
            public void run(IteratorResolver iteratorResolver, Request value) {
                String message = value.getValue();

                // A rejected message (false) or an exception aborts the iteration; otherwise
                // processOperationResponse calls next or abort.
                try {
                    if (!UafClient.processAuthenticationRequest(activity, Integer.parseInt("20"), message)) {
                        iteratorResolver.abort();
                    }
                } catch (IllegalArgumentException | IllegalStateException e) {
                    android.util.Log.d(logTag, e.toString());
                    iteratorResolver.abort();
                }
            }

            @Override
            public void onFailed() {
                // Reports status 0 to the caller when the authentication walk ends unsuccessfully.
                listener.onFailure(0, "Unable to register.");
            }
        };
    }

    /**
     * Used when the server requires no authentication. Each nested request is deregistered
     * locally, and completion removes shared-device templates and reports success without a
     * response post.
     */
    private AsyncIterator.IterationListener createDeregistrationListener() {
        return new AsyncIterator.IterationListener<Request>() {
            @Override
            public void onCompleted() {
                if (parameters.isSharedDeviceOp()) {
                    String containerId = "SD" + parameters.getTenant() + parameters.getApp() + parameters.getClientId();
                    SdBioTemplateManager.removeAllTemplates(activity, containerId);
                }

                listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), null);
            }

            @Override
            public void run(IteratorResolver iteratorResolver, Request value) {
                String message = value.getValue();

                // A rejected message (false) or an exception aborts the iteration; otherwise the
                // result arrives through processOperationResponse.
                try {
                    if (!UafClient.processDeregistrationRequest(activity, Integer.parseInt("40"), message)) {
                        iteratorResolver.abort();
                    }
                } catch (IllegalArgumentException | IllegalStateException e) {
                    android.util.Log.d(logTag, e.toString());
                    iteratorResolver.abort();
                }
            }

            @Override
            public void onFailed() {
                // Reports status 0 to the caller when the local deregistration walk ends
                // unsuccessfully.
                listener.onFailure(0, "Unable to deregister.");
            }
        };
    }

    /**
     * Builds the request from the caller's parameters and sends it asynchronously. Transport
     * failures go straight to the listener, and replies go to handleRequestResult.
     */
    private void sendDeregistrationRequest() {
        UmaDeregistrationRequestGet deregistrationRequestGet = new UmaDeregistrationRequestGet(
                parameters.getTenant(),
                parameters.getApp(),
                parameters.getUserId(),
                parameters.getDeviceId(),
                parameters.getServiceId(),
                parameters.getTargetAuthenticators()
        );

        if (parameters.getExtension() != null) {
            deregistrationRequestGet.setExtension(parameters.getExtension());
        }

        // When offline logs exist and the pass client is inactive, this replaces any extension set
        // above with a new map holding only "offlineLogs".
        if (!passClientActive && OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
            Map<String, String> map = new HashMap<>();
            map.put("offlineLogs", OfflineLocalDataManager.getLogDataListJson(activity, parameters));
            deregistrationRequestGet.setExtension(map);
        }

        deregistrationApi.request(requestUrl, deregistrationRequestGet)
                .enqueue(new UmaCallback<UmaDeregistrationRequestReturn>() {
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        listener.onFailure(statusCode, errorMsg);
                    }

                    @Override
                    public void onSuccess(UmaDeregistrationRequestReturn deregistrationRequestReturn) {
                        handleRequestResult(deregistrationRequestReturn);
                    }
                });
    }

    /**
     * A null system type or "B2B" sends the request directly. Any other value waits for
     * ensurePassReady to call doOperation before sending.
     */
    @Override
    public void processOperationRequest() {
        if (parameters.getSystemTypeCode() == null ||
                parameters.getSystemTypeCode().equals("B2B")) {
            sendDeregistrationRequest();
        } else {
            ensurePassReady(new PassListener() {
                @Override
                public void doOperation() {
                    sendDeregistrationRequest();
                }
            });
        }
    }

    /**
     * Receives each UafClient result during an iteration. Error code 0 records the "message" extra
     * as a UAF assertion and advances to the next nested request, and any other code aborts the
     * walk.
     */
    @Override
    public void processOperationResponse(Intent data) {
        switch (UafClient.getErrorCode(data)) {
            case 0:
                assertions.add(new Assertion(AssertionType.UAF, data.getStringExtra("message")));
                authAssertion = new Assertion(AssertionType.UAF, data.getStringExtra("message"));
                iteratorResolver.next();
                break;
            default:
                iteratorResolver.abort();
                break;
        }
    }
}
