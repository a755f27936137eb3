/*
 * Static helpers that start device-level shared-device operations and user authentication. Each
 * converts UmaSharedDeviceParameter into UmaParameters and passes it to the matching UmaDevKit
 * call, along with a network message built from the incoming Intent. registerDevice and
 * deregisterDevice wrap the caller's listener so that the locally stored device name is saved or
 * removed before success is forwarded. hasSharedTemplate runs an SdAccountOperation directly
 * instead of going through UmaDevKit. Every helper only starts the operation and returns, and
 * results arrive later through the listener.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.UmaSharedDeviceParameter;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto.SdTxDataDto;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.SdMessageConverter;
import com.zennelor.nexsign.client.uma.devkit.shareddevice.security.SdLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;

class SdDeviceOperation {
    private static final String logTag = SdDeviceOperation.class.getSimpleName();

    static void getAuthenticators(
            final Intent intent,
            final UmaSharedDeviceParameter parameter,
            final Activity activity,
            final UmaDevKit.UmaOperationListener listener) {

        // Device operations use the converter that adds no transaction data and no extensions.
        UmaParameters umaParameters =
                SdMessageConverter.convertToUmaParametersForDeviceOp(parameter);

        // The wrapping listener forwards each of the three callbacks unchanged.
        UmaDevKit.getAuthenticators(
                NetworkMessage.buildNetworkMessage(intent),
                activity,
                umaParameters,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        listener.onFailure(statusCode, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent intent) {
                            listener.onSuccess(statusCode, intent);
                    }
                },
                    null);
    }

    static void authenticateUser(
            final Intent intent,
            final UmaSharedDeviceParameter parameter,
            final Activity activity,
            final UmaDevKit.UmaOperationListener listener,
            String SDOperationType, SdTxDataDto txDataDto) {

        // The transaction DTO is serialized to JSON here. The converter then Base64-encodes that
        // JSON and adds the user extension entries, including SDOperationType.
        UmaParameters umaParameters =
                SdMessageConverter.convertToUmaParametersForUserOp(
                        parameter, new Gson().toJson(txDataDto), SDOperationType);

        // The caller's listener is passed straight through, with no local bookkeeping.
        UmaDevKit.authenticate(
                NetworkMessage.buildNetworkMessage(intent), activity, umaParameters, listener, null);
    }

    static void registerDevice(
            final Intent intent,
            final UmaSharedDeviceParameter parameter,
            final Activity activity,
            final UmaDevKit.UmaOperationListener listener) {

        UmaParameters umaParameters =
                SdMessageConverter.convertToUmaParametersForDeviceOp(parameter);

        UmaDevKit.register(
                NetworkMessage.buildNetworkMessage(intent),
                activity,
                umaParameters,
                new UmaDevKit.UmaOperationListener() {

                    @Override
                    public void onSuccess(int statusCode, Intent intent) {
                        // The device name is stored locally before the caller hears of success, so
                        // a listener that reads it sees the new value; failure and cancel leave
                        // local data untouched.
                        SdLocalDataManager.saveSDDeviceName(activity, parameter);
                        listener.onSuccess(statusCode, intent);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        listener.onFailure(statusCode, message);
                    }
                },
                    null);
    }

    static void deregisterDevice(
            final Intent intent,
            final UmaSharedDeviceParameter parameter,
            final Activity activity,
            final UmaDevKit.UmaOperationListener listener) {

        UmaParameters umaParameters =
                SdMessageConverter.convertToUmaParametersForDeviceOp(parameter);

        UmaDevKit.deregister(
                NetworkMessage.buildNetworkMessage(intent),
                activity,
                umaParameters,
                new UmaDevKit.UmaOperationListener() {

                    @Override
                    public void onSuccess(int statusCode, Intent intent) {
                        // Mirrors registerDevice: the stored name is removed only on success, and
                        // before the caller is told.
                        SdLocalDataManager.removeSDDeviceName(activity, parameter);
                        listener.onSuccess(statusCode, intent);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        listener.onFailure(statusCode, message);
                    }
                },
                    null);
    }

    static void hasSharedTemplate(
            final Intent intent,
            final UmaSharedDeviceParameter parameter,
            final Activity activity,
            final UmaDevKit.UmaOperationListener listener) {

        UmaParameters umaParameters =
                SdMessageConverter.convertToUmaParametersForDeviceOp(parameter);

        // The operation is built with no message converter, its request is sent at once, and it
        // reports to the caller's listener.
        SdAccountOperation accountOperation =
                new SdAccountOperation(
                        NetworkMessage.buildNetworkMessage(intent),
                        activity,
                        umaParameters,
                        listener,
                        null);
        accountOperation.processOperationRequest();
    }
}
