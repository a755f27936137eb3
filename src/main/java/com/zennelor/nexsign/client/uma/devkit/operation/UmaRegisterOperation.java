/*
 * Runs a registration against a UMA server, optionally through a pass client bind step, and
 * collects UAF assertions for the server's requests. processOperationRequest calls
 * requestRegistration, which sends the request; handleRequestReturn saves the contextId and either
 * asks the pass client to bind or walks the server's UAF requests through a shared
 * IteratorResolver. Each request goes to UafClient, and processOperationResponse adds the returned
 * assertion and advances the iterator, or aborts it on error. When iteration completes, the
 * listener builds the response post, may create an offline key pair, and sends it; on success it
 * stores offline seed and template data.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.RegistrationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineKeyManager;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.AsyncIterator;
import com.zennelor.nexsign.client.uma.devkit.util.IteratorResolver;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;

import com.google.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class UmaRegisterOperation extends UmaOperation {
    private static final String logTag = "UmaRegisterOperation";
    private RegistrationAPI registrationApi;

    /**
     * One resolver is shared by handleBindIntent, handleRequestReturn and
     * processOperationResponse, so the activity result for a request advances the same iteration
     * that dispatched it.
     */
    private IteratorResolver iteratorResolver;
    /**
     * Holds one UAF assertion per successful client response, in the order the requests were
     * answered, and is sent whole in the response post.
     */
    private List<Assertion> assertions;
    /**
     * Assigned in handleRequestReturn before either iteration path starts, so onCompleted can rely
     * on it for the response post and the offline signature.
     */
    private String contextId;
    /**
     * Filled only by handleBindIntent from the pass client result; they stay null on the plain UAF
     * path.
     */
    private String bindAssertion, accountKey, deviceRootKey;
    /**
     * Set only when the server's request extension says "true", and never reset within this
     * operation.
     */
    private boolean offlineAuthenticationEnabled;
    /**
     * Reports whether the server already holds this device's offline key; when false, any local
     * key is deleted before posting.
     */
    private boolean offlineKeyRegistered;
    /**
     * Marks a key pair created during this operation so that a failed post or non-success status
     * deletes it again.
     */
    private boolean offlineKeyGenerated;

    /**
     * run hands one server request to the UAF client and returns without advancing;
     * processOperationResponse advances later, once the activity result arrives.
     */
    private final AsyncIterator.IterationListener<Request> iterationListener =
            new AsyncIterator.IterationListener<Request>() {
                @Override
                public void run(IteratorResolver resolver, Request next) {
                    String message = next.getValue();
                    // The operation code is parsed from its string form, so a non-numeric value
                    // throws NumberFormatException here.
                    if (!UafClient.processRegistrationRequest(activity,
                            Integer.parseInt(parameters.getOperation()), message)) {
                        // A request the client refuses stops the iteration at once, and no later
                        // requests are sent.
                        resolver.abort();
                    }
                }

                @Override
                public void onCompleted() {
                    UmaRegistrationResponsePost responsePost = new UmaRegistrationResponsePost(
                            parameters.getTenant(), parameters.getApp(), parameters.getUserId(),
                            parameters.getDeviceId(), contextId, assertions,
                            parameters.getServiceId(), parameters.getTargetAuthenticators());
                    responsePost.setPushRegId("TestPushRegId");

                    // Pass binding fields are added only when the pass client is active; they come
                    // from handleBindIntent.
                    if (passClientActive) {
                        responsePost.setAppId(PassOperationManager.getSamsungPassAppId());
                        responsePost.setAppCertHash(PassOperationManager.computeSignatureHash(activity));
                        responsePost.setAuthToken(authUrl);
                        responsePost.setCertificate(accountKey);
                        responsePost.setDeviceCertificate(deviceRootKey);
                        responsePost.setAssertion(bindAssertion);
                    }

                    // A local key the server does not report as registered is treated as stale.
                    // For example, with a key present, offlineKeyRegistered false and offline
                    // enabled, the key is removed here and regenerated by the next block.
                    if (OfflineKeyManager.isKeyExist(activity, parameters) && !offlineKeyRegistered) {
                        OfflineKeyManager.removeKey(activity, parameters);
                    }

                    // When a registered key already exists, no extension is attached; otherwise
                    // the new public key is sent along with a signature over the contextId.
                    if (offlineAuthenticationEnabled && !OfflineKeyManager.isKeyExist(activity, parameters)) {
                        byte[] pubKey = OfflineKeyManager.generateKeyPair(activity, parameters);
                        if (pubKey == null) {
                            listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_KEY_GENERATION_ERROR.getCode(), "offline key generation error");
                            return;
                        }
                        offlineKeyGenerated = true;

                        Map<String, String> extension = new HashMap<>();
                        extension.put("offlinePubKey", BaseEncoding.base64Url().encode(pubKey));
                        extension.put("keyAlg", "257");
                        // contextId.getBytes() uses the platform default charset, so the server
                        // must verify the signature over the same byte encoding.
                        extension.put("regAssertion", BaseEncoding.base64Url().encode(OfflineKeyManager.signMessage(activity, contextId.getBytes(), parameters)));
                        responsePost.setExtension(extension);
                    }

                    // The post is asynchronous, and the operation ends in one of the callbacks
                    // below.
                    registrationApi.response(responseUrl, responsePost)
                            .enqueue(new UmaCallback<UmaRegistrationResponseResult>() {
                                @Override
                                public void onFailure(int code, String message) {
                                    // Rolls back a key created in this run so the device does not
                                    // keep a key the server never accepted.
                                    if (offlineKeyGenerated) {
                                        OfflineKeyManager.removeKey(activity, parameters);
                                    }
                                    listener.onFailure(code, message);
                                }

                                @Override
                                public void onSuccess(UmaRegistrationResponseResult result) {
                                    int code = result.getUmaStatusCode();
                                    if (code == UmaStatusCode.SUCCESS.getCode()) {
                                        // Offline seed and template data are stored before further
                                        // requests are handled; the boolean result is not used
                                        // here.
                                        storeResultExtension(result);

                                        // Follow-up requests from the server are sent to the UAF
                                        // client as deregistrations, and listener success fires
                                        // right after they are sent.
                                        List<Request> requests = result.getNextRequests();
                                        if (requests != null) {
                                            for (final Request next : requests) {
                                                String message = next.getValue();
                                                UafClient.processDeregistrationRequest(activity,
                                                        Integer.parseInt("40"), message);
                                            } // We don't wait for an asynchronous reply.
                                        }
                                        listener.onSuccess(code, null);
                                    } else {
                                        // Same rollback as a transport failure: a non-success
                                        // status code discards a freshly generated key.
                                        if (offlineKeyGenerated) {
                                            OfflineKeyManager.removeKey(activity, parameters);
                                        }

                                        listener.onFailure(code, "server request failed.");
                                    }
                                }
                            });
                }

                @Override
                public void onFailed() {
                    // Reached when the iteration fails; no specific status code is available, so 0
                    // is reported.
                    listener.onFailure(0, "Unable to register.");
                }
            };

    public UmaRegisterOperation(String baseUrl, Activity activity,
                                UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        // The request path is built from tenant and app; for tenant "t1" and app "a1" it becomes
        // "t1/a1/uma/v2/reg/req" under baseUrl.
        this(new NetworkMessage(baseUrl, parameters.getTenant() + "/"
                + parameters.getApp() + "/uma/v2/reg/req", null), activity, parameters, listener, converter);
    }

    public UmaRegisterOperation(NetworkMessage requestMessage, Activity activity,
                                UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        super(activity, listener, parameters, requestMessage, converter);
        // Only a single target authenticator is supported; handleRequestReturn reads element 0
        // when calling the pass manager.
        if (parameters.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(),
                    "TargetAuthenticators size must be 1.");
        }

        // The API service and the state containers are created once per operation and reused
        // across all callbacks.
        registrationApi = createService(RegistrationAPI.class);
        assertions = new ArrayList<>();
        iteratorResolver = new IteratorResolver();
    }

    private void handleBindIntent(Intent data) {
        // The token is kept in the inherited authUrl field and later sent as the response's auth
        // token.
        authUrl = data.getStringExtra("authToken");
        accountKey = data.getStringExtra("accountKey");
        deviceRootKey = data.getStringExtra("deviceRootKey");
        bindAssertion = data.getStringExtra("bindAssertion");

        // An empty iteration goes straight to completion and posts the response.
        HashSet<Request> requests = new HashSet<>();
        // An empty set is used only to get an empty iterator, so the resolver goes straight to
        // onCompleted.
        iteratorResolver.setIterator(requests.iterator());
        iteratorResolver.setListener(iterationListener);
        iteratorResolver.next();
    }

    private void handleRequestReturn(UmaRegistrationRequestReturn response) {
        int code = response.getUmaStatusCode();
        if (code == UmaStatusCode.SUCCESS.getCode()) {
            // Stored before branching, because both the pass path and the UAF path end in
            // onCompleted, which reads it.
            contextId = response.getContextId();

            // The pass path skips the server's UAF requests and offline extension entirely; its
            // result continues in handleBindIntent.
            if (passClientActive) {
                passManager.requestPassOperation(parameters.getOperation(), parameters.getServiceId(),
                        parameters.getUserId(), parameters.getTargetAuthenticators().get(0), new UmaDevKit.UmaOperationListener() {
                            @Override
                            public void onSuccess(int code, Intent data) {
                                Log.v(logTag, "bind pass operation is succeeded.");
                                handleBindIntent(data);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                Log.v(logTag, "bind pass operation is failed.");
                                listener.onFailure(code, "authentication failed in samsungpass");
                            }

                            @Override
                            public void onCancel() {
                                Log.v(logTag, "bind pass operation is canceled.");
                                listener.onCancel();
                            }
                        });
            } else {
                List<Request> requests = response.getRequests();
                Map<String, String> extension = response.getExtension();
                if (extension != null) {
                    // Three cases: "true" turns on key generation, "false" wipes all stored
                    // offline data, and a missing or other value changes neither.
                    String offlineEnabled = extension.get("offlineAuthenticationEnabled");
                    if ("true".equals(offlineEnabled)) {
                        offlineAuthenticationEnabled = true;
                    } else if ("false".equals(offlineEnabled)) {
                        OfflineLocalDataManager.removeOfflineAllInfo(activity, parameters);
                    }
                    // A missing key flag counts as not registered; with no extension at all the
                    // field keeps its initial false.
                    offlineKeyRegistered = "true".equals(extension.get("offlineAuthenticationKeyRegistered"));
                }

                // Starting the iteration sends the first request to run; later steps come from
                // processOperationResponse.
                iteratorResolver.setIterator(requests.iterator());
                iteratorResolver.setListener(iterationListener);
                iteratorResolver.next();
            }
        } else {
            // A non-success status from the request step ends the operation before any UAF
            // processing.
            listener.onFailure(code, "Request receive error.");
        }
    }

    /**
     * Returns false only when uafRegInfo is not valid JSON; a seed present in the same extension
     * has already been saved by then.
     */
    private boolean storeResultExtension(UmaRegistrationResponseResult result) {
        Map<String, String> extension = result.getExtension();
        if (extension != null && extension.containsKey("offlineSeed")) {
            String offlineSeed = extension.get("offlineSeed");
            OfflineLocalDataManager.saveSeedData(activity, parameters, offlineSeed);
        }

        if (extension != null && extension.containsKey("uafRegInfo")) {
            List<OfflineTemplateInfo> uafRegInfo;
            try {
                Gson gson = new Gson();
                // The JSON value must be an array of template objects; Arrays.asList wraps the
                // parsed array.
                uafRegInfo = Arrays.asList(gson.fromJson(extension.get("uafRegInfo"), OfflineTemplateInfo[].class));
            } catch (JsonSyntaxException e) {
                Log.v(logTag, e.getMessage());
                return false;
            }

            for (OfflineTemplateInfo info : uafRegInfo) {
                String uafAppId = info.getUafAppId();
                if (uafAppId == null) {
                    // A template without an app id falls back to the hash of this app's signature.
                    uafAppId = UAFAuthenticatorChecker.getHashOfSignature(activity);
                }
                // The app id is stored as base64url of its default-charset bytes, and this key is
                // also used to look up fingerprint hash info.
                String offlineAppId = BaseEncoding.base64Url().encode(uafAppId.getBytes());

                String saveFriendlyName = null;
                String type = UAFAuthenticatorChecker.convertUserVerificationTypeToOfflineAuthenticatorType(info.getUafUsrVrfCd());
                if (type.equals("offline-fingerprint")) {
                    // Fingerprint templates need locally stored hash info, which becomes the saved
                    // friendly name.
                    saveFriendlyName = OfflineLocalDataManager.getFingerPrintHashInfo(activity, offlineAppId, info.getUafKeyId());
                    // Without locally stored fingerprint hash info, the template is not saved.
                    if (saveFriendlyName == null) {
                        continue;
                    }
                    // The hash info is deleted once it has been copied into the template.
                    OfflineLocalDataManager.removeFingerPrintHashInfo(activity, offlineAppId, info.getUafKeyId());
                }

                // Non-fingerprint templates are saved with a null friendly name.
                OfflineLocalDataManager.saveTemplateInfo(activity, parameters, offlineAppId,
                        info.getUafKeyId(), info.getUafUsrVrfCd(), info.getUafAaid(), saveFriendlyName);
            }

        }

        return true;
    }

    private void requestRegistration() {
        UmaRegistrationRequestGet registrationMessage = new UmaRegistrationRequestGet(
                parameters.getTenant(), parameters.getApp(), parameters.getUserId(), parameters.getDeviceId(),
                parameters.getServiceId(), parameters.getTargetAuthenticators(), parameters.getAuthorizationCode());
        // Caller-supplied extension data is passed through unchanged, and only when present.
        if (parameters.getExtension() != null) {
            registrationMessage.setExtension(parameters.getExtension());
        }

        registrationApi.request(requestUrl, registrationMessage).enqueue(
                new UmaCallback<UmaRegistrationRequestReturn>() {
                    @Override
                    public void onFailure(int code, String message) {
                        listener.onFailure(code, message);
                    }

                    @Override
                    public void onSuccess(UmaRegistrationRequestReturn response) {
                        handleRequestReturn(response);
                    }
                });
    }

    @Override
    public void processOperationRequest() {
        // A null or "B2B" system type sends the request directly; any other value waits until the
        // pass client is ready.
        if (parameters.getSystemTypeCode() == null || parameters.getSystemTypeCode().equals("B2B")) {
            requestRegistration();
        } else {
            ensurePassReady(new PassListener() {
                @Override
                public void doOperation() {
                    requestRegistration();
                }
            });
        }
    }

    @Override
    public void processOperationResponse(Intent data) {
        int errorCode = UafClient.getErrorCode(data);
        // A non-zero UAF error stops the iteration instead of advancing it, so no response is
        // posted.
        if (errorCode != 0) {
            iteratorResolver.abort();
        } else {
            String message = data.getStringExtra("message");
            // The client's message becomes a UAF assertion; next() then sends the following
            // request or, when none remain, completes the iteration.
            assertions.add(new Assertion(AssertionType.UAF, message));
            iteratorResolver.next();
        }
    }
}
