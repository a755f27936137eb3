/*
 * Lists the offline authenticators this device can offer and whether each already has a stored
 * template, without any network call. processOperationRequest checks that userId is present and
 * then returns the list in the "authenticators" extra with status 102200. Fingerprint and passcode
 * are always listed. Face is added when either biometric module is present, and face-voice and
 * voice only when the Sensory module is present. processOperationResponse has nothing to handle.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.util.ArrayList;
import java.util.List;

public final class UmaOffLineAccountOperation extends UmaOperation {

    public UmaOffLineAccountOperation(
            NetworkMessage networkMessage,
            Activity activity,
            UmaParameters parameters,
            UmaDevKit.UmaOperationListener listener,
            com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter messageConverter) {
        super(activity, listener, parameters, networkMessage, messageConverter);
        // Assigns activity again after the super constructor.
        this.activity = activity;
    }

    public UmaOffLineAccountOperation(
            String baseUrl,
            Activity activity,
            UmaParameters parameters,
            UmaDevKit.UmaOperationListener listener,
            com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter messageConverter) {
        // Path example: tenant "t1", app "a1", user "u1", device "d1" give
        // "t1/a1/uma/v2/users/u1/authenticators?deviceId=d1".
        this(new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() +
                        "/uma/v2/users/" + parameters.getUserId() + "/authenticators?deviceId=" +
                        parameters.getDeviceId(),
                null), activity, parameters, listener, messageConverter);
    }

    /**
     * Each entry pairs an offline type name with a flag from hasTemplate and an empty third
     * argument. Without either biometric module the list holds exactly two entries.
     */
    private List<UmaAuthenticator> resolvePassBizType() {
        List<UmaAuthenticator> authenticators = new ArrayList<>();

        authenticators.add(new UmaAuthenticator("offline-fingerprint", hasTemplate("offline-fingerprint"), ""));
        authenticators.add(new UmaAuthenticator("offline-passcode", hasTemplate("offline-passcode"), ""));
        if (UAFAuthenticatorChecker.isExistSDSFaceBiometricsModule() || UAFAuthenticatorChecker.isExistSensoryBiometricsModule()) {
            authenticators.add(new UmaAuthenticator("offline-face", hasTemplate("offline-face"), ""));
        }
        if (UAFAuthenticatorChecker.isExistSensoryBiometricsModule()) {
            authenticators.add(new UmaAuthenticator("offline-face-voice", hasTemplate("offline-face-voice"), ""));
            authenticators.add(new UmaAuthenticator("offline-voice", hasTemplate("offline-voice"), ""));
        }

        return authenticators;
    }

    /**
     * Looks up stored template info for the given type under the current parameters.
     */
    private boolean hasTemplate(String authType) {
        return OfflineLocalDataManager.isExistTemplateInfo(activity, authType, parameters);
    }

    @Override
    public void processOperationRequest() {
        // A null or empty userId fails with INVALID_PARAMETER_FIELD_MANDATORY, and no list is
        // built.
        if (parameters.getUserId() == null || parameters.getUserId().isEmpty()) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_MANDATORY.getCode(), "Invalid Parameter Filed [userId]: Mandatory");
        } else {
            Intent data = new Intent();
            data.putExtra("authenticators", new UmaAuthenticators(resolvePassBizType()));
            listener.onSuccess(102200, data);
        }
    }

    @Override
    public void processOperationResponse(Intent data) {
    }
}
