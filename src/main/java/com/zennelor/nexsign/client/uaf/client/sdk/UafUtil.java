/*
 * Bridges the secure storage layer and the UAF server transport. Device status is read from secure
 * storage, translated into the SDK's own status type and cached in UafClient.teeDeviceStatus. A
 * provisioning flag shared with the provisioning method makes status queries report provisioning
 * while a run is under way. The test send methods post JSON through RetrofitClient and wrap the
 * parsed reply together with the client's headers. The two builder methods produce the request and
 * response JSON those posts carry, and parse or build failures caught along the way are logged and
 * turned into a null result.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.GetUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.SendUafResponse;

/**
 *  This class contains static methods to get the TEE device status,
 *  provision the TEE and build UAF request and response JSON messages.
 */
public class UafUtil {
    private static final String TAG = "UafUtil";
    /**
     * Shared by getDeviceStatus and provisioning: set when a provisioning run starts and cleared
     * only in the storage layer's onFinish callback, so status reads in between short-circuit.
     */
    private static boolean provisioningInProgress = false;

    /**
     * It checks current device status that is required for UAF or not required.
     * @param context Context
     * @return If current device status is required for UAF then returns proper
     *              TEEDeviceStatusType value, otherwise the last known status is returned.
     */
    @Deprecated
    public static TEEDeviceStatusType getDeviceStatus(Context context) {
        // Checked before storage is touched, so during provisioning the cached status is neither
        // read nor updated.
        if (provisioningInProgress){
            return TEEDeviceStatusType.TEE_IS_PROVISIONING_NOW;
        }
        SecureStorage secureStorageManager = SecureStorageManager.newSecureStorage(context);
        DeviceStatusType deviceStatusType = secureStorageManager.getDeviceStatus(context);
        TEEDeviceStatusType tempTeeDeviceStatus;
        // Each recognised storage status maps to the SDK status of the same name; for example
        // TEE_ACTIVATED from storage becomes TEEDeviceStatusType.TEE_ACTIVATED and is cached
        // below.
        if (deviceStatusType == DeviceStatusType.FIRMWARE_UPDATE_REQUIRED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.FIRMWARE_UPDATE_REQUIRED;
        } else if (deviceStatusType == DeviceStatusType.SECURITY_POLICY_UPDATE_REQUIRED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.SECURITY_POLICY_UPDATE_REQUIRED;
        } else if (deviceStatusType == DeviceStatusType.TEE_ACTIVATED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.TEE_ACTIVATED;
        } else if (deviceStatusType == DeviceStatusType.TEE_NOT_SUPPORTED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.TEE_NOT_SUPPORTED;
        } else if (deviceStatusType == DeviceStatusType.TEE_SUPPORTED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.TEE_SUPPORTED;
        } else if(deviceStatusType == DeviceStatusType.INSTALL_PROXYAPP_REQUIRED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.INSTALL_PROXYAPP_REQUIRED;
        } else if(deviceStatusType == DeviceStatusType.TEE_NOT_ACTIVATED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.TEE_NOT_ACTIVATED;
        } else if(deviceStatusType == DeviceStatusType.TEE_PROXY_UNREACHABLE_ERROR) {
            tempTeeDeviceStatus = TEEDeviceStatusType.TEE_PROXY_UNREACHABLE_ERROR;
        } else if(deviceStatusType == DeviceStatusType.TEE_LICENSE_REQUIRED) {
            tempTeeDeviceStatus = TEEDeviceStatusType.TEE_LICENSE_REQUIRED;
        } else {
            // Any other value, null included, leaves the cache unchanged and returns the
            // previously cached status.
            return UafClient.teeDeviceStatus;
        }
        // Caching here is what lets the unrecognised-status branch above fall back to this value
        // on later calls.
        UafClient.teeDeviceStatus = tempTeeDeviceStatus;
        return UafClient.teeDeviceStatus;
    }

    /**
     * Starts TEE provisioning.
     * @param context Context
     * @param provisioningListener calls when provisioning is finished.
     *
     * @return returns false if you are trying to provision while it is provisioning,
     *              otherwise the result of starting the provisioning.
     */
    @Deprecated
    public static boolean provisioning(Context context, final ProvisioningListener provisioningListener) {
        SecureStorage secureStorageManager;
        if(!provisioningInProgress)
        {
            // Set before provisioning starts, so a second call arriving before onFinish returns
            // false instead of starting another run.
            provisioningInProgress = true;
            secureStorageManager = SecureStorageManager.newSecureStorage(context);

            return secureStorageManager.provisioning(new SecureStorage.CommonInterface() {
                @Override
                public void onFinish(boolean result) {
                    // Cleared before the listener runs, so the listener can query status or start
                    // provisioning again without seeing the in-progress state.
                    provisioningInProgress = false;
                    provisioningListener.onFinish(result);
                }
            });
        } else {
            return false;
        }
    }

    public static ReturnUafRequest testSendRequest(final String serverUrl, final String serverRequestJson) {
        final String responseJson = RetrofitClient.post(serverUrl, serverRequestJson, "", "");

        // An empty body is treated as no reply, and null is returned without attempting to parse
        // it.
        if ("".equals(responseJson)) {
            Log.w(TAG, "POST GetUafRequestJson returned null");
            return null;
        }

        Log.d(TAG, "POST GetUafRequestJson returned: " + responseJson);

        ReturnUafRequest returnUafRequest = null;
        try {
            com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest requestEntity =
                    com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest.fromJson(responseJson);
            // Headers are read from RetrofitClient right after the post and attached to the
            // wrapped request alongside the parsed entity.
            returnUafRequest = new ReturnUafRequest(requestEntity, RetrofitClient.getHeaders());
        } catch (IllegalArgumentException | IllegalStateException e) {
            // A body that fails to parse is logged in full and the method falls through to return
            // null.
            Log.w(TAG, "ReturnUafRequest.fromJson(" + responseJson + ") is failed", e);
        }

        return returnUafRequest;
    }

    public static ServerResponse testSendResponse(final String serverUrl, final String serverResponseJson) {
        Log.v(TAG, "POST SendUafResponse: " + serverResponseJson);

        // The reply goes straight to the parser with no empty check, and an
        // IllegalArgumentException or IllegalStateException from parsing leaves serverResponse
        // null.
        final String responseJson = RetrofitClient.post(serverUrl, serverResponseJson, "", "");

        Log.v(TAG, "POST SendUafResponse returned: " + responseJson);

        ServerResponse serverResponse = null;
        try {
            com.zennelor.nexsign.spec.uaf.transport.ServerResponse serverResponseEntity =
                    com.zennelor.nexsign.spec.uaf.transport.ServerResponse.fromJson(responseJson);
            serverResponse = new ServerResponse(serverResponseEntity, RetrofitClient.getHeaders());
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "ServerResponse.fromJson(" + responseJson + ") is failed", e);
        }
        return serverResponse;
    }

    /**
     * Converts parameters to UAFRequest as JSON format.
     * @param operation the UAF operation of the request.
     * @param username a username which is related to the transaction.
     * @return UAFRequest as Json format
     */
    public static String toUafRequestJson(String operation, String username) {
        final String contextJson;
        try {
            // A context is built only when a username is given; with a null username contextJson
            // stays null and setContext below receives null.
            com.zennelor.nexsign.spec.uaf.transport.context.Context context = (username != null)
                    ? com.zennelor.nexsign.spec.uaf.transport.context.Context.newBuilder(null, username).build()
                    : null;
            contextJson = (context != null)
                    ? context.toJson()
                    : null;
        } catch (IllegalStateException e) {
            Log.w(TAG, "Context occurs IllegalStateException");
            return null;
        }

        // Context and request are built in separate try blocks so the log shows which step failed,
        // and a failure in either returns null.
        try {
            GetUafRequest requestEntity = GetUafRequest.newBuilder()
                    .setOperation(operation)
                    .setContext(contextJson)
                    .build();
            return requestEntity.toJson();
        } catch (IllegalStateException e) {
            Log.w(TAG, "GetUafRequest occurs IllegalStateException");
            return null;
        }
    }

    /**
     * Converts parameters to SendUAFResponse as JSON format
     * @param intent Intent
     * @param username A username that the transaction is related to
     * @return SendUAFResponse as JSON string
     */
    public static String toUafResponseJson(final Intent intent, String username) {
        // The UAF message is read from the intent's "message" extra, and when that extra is absent
        // there is nothing to forward, so null is returned.
        final String message = intent.getStringExtra("message");
        if (message == null) {
            Log.w(TAG, "Intent does not contain message");
            return null;
        }

        UafMessage uafMessage;
        try {
            // Parsed first, so malformed JSON is rejected before any context work is done.
            uafMessage = UafMessage.fromJson(message);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "UafMessage.fromJson(" + message + ") is failed", e);
            return null;
        }

        final String contextJson;
        // Same username handling as in toUafRequestJson: a null username yields a null
        // contextJson, and a builder failure returns null.
        try {
            com.zennelor.nexsign.spec.uaf.transport.context.Context context = (username != null)
                    ? com.zennelor.nexsign.spec.uaf.transport.context.Context.newBuilder(null, username).build()
                    : null;
            contextJson = (context != null)
                    ? context.toJson()
                    : null;
        } catch (IllegalStateException e) {
            Log.w(TAG, "Context occurs IllegalStateException");
            return null;
        }

        try {
            // The response is built from the parsed message's protocol message plus the optional
            // context built above, and a builder failure returns null.
            SendUafResponse sendUafResponse = SendUafResponse.newBuilder(uafMessage.getUafProtocolMessage())
                    .setContext(contextJson)
                    .build();
            return sendUafResponse.toJson();
        } catch (IllegalStateException e) {
            Log.w(TAG, "sendUafResponse builder occurs IllegalStateException");
            return null;
        }
    }
}
