/*
 * Asks the server whether a shared-device template exists and turns the answer into a list of
 * authenticators for the caller. processOperationRequest sends the request asynchronously through
 * the account API and reports only through the listener held by the UmaOperation base. A success
 * status in the body yields an Intent carrying an UmaAuthenticators object, while any other status
 * or a transport failure yields onFailure. processOperationResponse is empty because the whole
 * result is delivered from the network callback.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.SharedDeviceAccoutAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperation;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;

import java.util.ArrayList;
import java.util.List;

public class SdAccountOperation extends UmaOperation {

    private static final String logTag = SdAccountOperation.class.getSimpleName();
    /**
     * Field initializers run after the superclass constructor returns, so the service is created
     * once per operation, after the base state has been set.
     */
    private SharedDeviceAccoutAPI accountApi = createService(SharedDeviceAccoutAPI.class);

    public SdAccountOperation(NetworkMessage messageInfo, Activity activity, UmaParameters parameters,
            UmaDevKit.UmaOperationListener listener, MessageConverter messageConverter) {
        super(activity, listener, parameters, messageInfo, messageConverter);
    }

    @Override
    public void processOperationRequest() {
        // The call is queued, so this method returns before either callback runs.
        accountApi.hasSharedDeviceTemplate(requestUrl)
                .enqueue(new UmaCallback<UmaAuthenticatorsRequestReturn>() {
                    @Override
                    public void onFailure(int statusCode, String msg) {
                        Log.d(logTag, "onFailure : " + msg);
                        listener.onFailure(statusCode, msg);
                    }

                    @Override
                    public void onSuccess(UmaAuthenticatorsRequestReturn responseData) {
                        int statusCode = responseData.getUmaStatusCode();
                        // The status code is read from the response body, so an answer that
                        // arrives but carries a non-success code still goes to onFailure.
                        if (statusCode == UmaStatusCode.SUCCESS.getCode()) {

                            List<UmaAuthenticatorData> listData = responseData.getAuthenticators();
                            ArrayList<UmaAuthenticator> listAuth = new ArrayList<>();
                            // A null list is treated as empty, so success always delivers an
                            // UmaAuthenticators object, possibly with no entries.
                            if (listData != null) {
                                for (UmaAuthenticatorData data : listData) {
                                    // Each entry passes policy name, registered flag and AAID to
                                    // the constructor in that order.
                                    listAuth.add(new UmaAuthenticator(
                                            data.getPolicyName(),
                                            data.isRegistered(),
                                            data.getAaid()));

                                }
                            }
                            UmaAuthenticators getAuthsResponse = new UmaAuthenticators(listAuth);

                            Intent intent = new Intent();
                            intent.putExtra("authenticators", getAuthsResponse);
                            listener.onSuccess(statusCode, intent);
                        } else {
                            // Only the status code from the body is passed in this case, with no
                            // message text.
                            listener.onFailure(statusCode, null);
                        }
                    }
                });
    }

    @Override
    public void processOperationResponse(Intent data) {}
}
