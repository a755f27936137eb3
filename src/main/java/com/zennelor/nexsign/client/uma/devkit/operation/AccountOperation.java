/*
 * Fetches the user's authenticator list in two steps. processOperationRequest starts UAF discovery
 * on the activity with request code 90. processOperationResponse takes the discovery result, adds
 * the pass authenticators when the pass client is active, and posts the list to the server. The
 * server reply's status then leads either to listener.onFailure or to listener.onSuccess with an
 * UmaAuthenticators in the "authenticators" extra. requestUrl, passManager and passClientActive
 * are inherited from UmaOperation.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.sdk.Authenticator;
import com.zennelor.nexsign.client.uaf.client.sdk.DiscoveryData;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.AccountAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's authenticators: the UAF client discovers the ones on this device (request
 * code 90), the server answers which of them the user has registered, under which policy name.
 */
public class AccountOperation extends UmaOperation {

    private final AccountAPI accountApi;

    public AccountOperation(NetworkMessage networkMessage, Activity activity, UmaParameters parameters,
                            UmaDevKit.UmaOperationListener listener, MessageConverter messageConverter) {
        super(activity, listener, parameters, networkMessage, messageConverter);
        // The API service is created once per operation by the base class's createService.
        accountApi = createService(AccountAPI.class);
    }

    @Override
    public void processOperationRequest() {
        // A null system type code is handled like "B2B" (the match is case-sensitive), and
        // discovery starts at once. For any other code, discovery waits until ensurePassReady
        // calls doOperation.
        if (parameters.getSystemTypeCode() == null || parameters.getSystemTypeCode().equals("B2B")) {
            UafClient.discover(activity, 90);
        } else {
            ensurePassReady(new PassListener() {
                @Override
                public void doOperation() {
                    UafClient.discover(activity, 90);
                }
            });
        }
    }

    @Override
    public void processOperationResponse(Intent data) {
        DiscoveryData discoveryData = UafClient.getDiscoverResponse(data);
        if (discoveryData == null) {
            // Without a discovery result, the server is not contacted.
            listener.onFailure(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode(), "discovery failed");
            return;
        }
        List<UmaAuthenticatorData> authenticatorDatas = new ArrayList<>();
        for (Authenticator authenticator : discoveryData.getAvailableAuthenticatorList()) {
            // Only the aaid and user-verification value of each discovered authenticator are sent
            // to the server.
            authenticatorDatas.add(new UmaAuthenticatorData(authenticator.getAaid(), authenticator.getUserVerification()));
        }
        if (passClientActive) {
            // Pass authenticators are appended after the ones found by UAF discovery.
            authenticatorDatas.addAll(passManager.getAuthenticatorList());
        }

        accountApi.getAuthenticators(requestUrl, new UmaDiscoverRequestGet(authenticatorDatas))
                .enqueue(new UmaCallback<UmaAuthenticatorsRequestReturn>() {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        // The status code and message from the network layer are passed on
                        // unchanged.
                        listener.onFailure(statusCode, message);
                    }

                    @Override
                    public void onSuccess(UmaAuthenticatorsRequestReturn response) {
                        int statusCode = response.getUmaStatusCode();
                        // A reply that arrived but carries a non-success UMA status is still
                        // reported as a failure.
                        if (statusCode != UmaStatusCode.SUCCESS.getCode()) {
                            listener.onFailure(statusCode, "server request failed.");
                            return;
                        }
                        ArrayList<UmaAuthenticator> authenticators = new ArrayList<>();
                        // A null authenticator list in the reply yields an empty UmaAuthenticators
                        // and still counts as success.
                        if (response.getAuthenticators() != null) {
                            for (UmaAuthenticatorData authenticator : response.getAuthenticators()) {
                                authenticators.add(new UmaAuthenticator(authenticator.getPolicyName(),
                                        authenticator.isRegistered(), authenticator.getAaid()));
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("authenticators", new UmaAuthenticators(authenticators));
                        // The status code passed on here always equals SUCCESS, because of the
                        // check above.
                        listener.onSuccess(statusCode, intent);
                    }
                });
    }
}
