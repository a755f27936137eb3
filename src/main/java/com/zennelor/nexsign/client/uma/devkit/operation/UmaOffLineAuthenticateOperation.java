/*
 * Performs offline authentication with locally stored key material. processOperationRequest
 * launches OfflineAuthManagerActivity for the single target authenticator using its stored
 * template info. processOperationResponse maps the returned offlineStatusCode to the listener. On
 * success with a transaction hash, buildSigningMessage signs an OfflineAssertion with the offline
 * key and returns it, Base64 and URL encoded, in the "OFFLINE_SIGNING_MESSAGE" extra.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineAssertion;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.offline.OfflineAuthManagerActivity;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineKeyManager;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.google.common.io.BaseEncoding;
import time.Clock;

public final class UmaOffLineAuthenticateOperation extends UmaOperation {

    private static final String logTag = UmaOffLineAuthenticateOperation.class.getSimpleName();

    /**
     * More than one target authenticator is reported as INVALID_PARAMETER_FIELD_SIZE, but
     * construction still completes.
     */
    public UmaOffLineAuthenticateOperation(
            NetworkMessage networkMessage,
            Activity activity,
            UmaParameters parameters,
            UmaDevKit.UmaOperationListener listener,
            com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter messageConverter) {
        super(activity, listener, parameters, networkMessage, messageConverter);

        if (parameters.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "Offline TargetAuthenticators size must be 1.");
        }
        this.activity = activity;
    }

    public UmaOffLineAuthenticateOperation(
            String baseUrl,
            Activity activity,
            UmaParameters parameters,
            UmaDevKit.UmaOperationListener listener,
            com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter messageConverter) {
        this(new NetworkMessage(baseUrl, buildRequestPath(parameters), null),
                activity, parameters, listener, messageConverter);
    }

    /**
     * Operation "20" selects the auth request path and any other value the confirm path, for
     * example tenant "t1", app "a1" and "20" give "t1/a1/uma/v2/auth/req". getOperation must not
     * be null.
     */
    private static String buildRequestPath(UmaParameters parameters) {
        String path = parameters.getOperation().equals("20") ? "/uma/v2/auth/req" : "/uma/v2/confirm/req";
        return parameters.getTenant() + "/" + parameters.getApp() + path;
    }

    /**
     * Fails with OFFLINE_AUTHENTICATION_NO_TEMPLATE, without launching the activity, when no
     * template info is stored for the target type. Otherwise the key id, app id and hash from that
     * info are passed to the activity.
     */
    private void resolvePassBizType() {
        Intent intent = new Intent(activity, OfflineAuthManagerActivity.class);

        intent.putExtra("targetType", parameters.getTargetAuthenticators().get(0));

        OfflineTemplateInfo information = OfflineLocalDataManager.getTemplateInfo(activity, parameters.getTargetAuthenticators().get(0), parameters);
        if (information == null) {
            listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_NO_TEMPLATE.getCode(), "there is no template");
            return;
        }

        intent.putExtra("keyId", information.getUafKeyId());
        intent.putExtra("appId", information.getUafAppId());
        intent.putExtra("hash", information.getHash());

        activity.startActivityForResult(intent, Integer.parseInt("20"));
    }

    /**
     * Returns null when the offline key is missing, a write fails or URL encoding fails.
     */
    private String buildSigningMessage() {
        String appAndTenant = parameters.getTenant() + parameters.getApp() +
                parameters.getClientId() + parameters.getUserId();

        // The sign-counter id is the SHA-256 of tenant, app, clientId and userId followed by
        // "SignCounter", Base64 encoded.
        String keyId = Base64.encodeToString(CryptoUtil.getSHA256Bytes(appAndTenant + "SignCounter"), Base64.NO_CLOSE);

        if (!OfflineKeyManager.isKeyExist(activity, parameters)) {
            return null;
        }

        String timeStamp = Long.toString(Clock.now());
        String hashedTransactionId = parameters.getTransactionIdHash();
        String seed = OfflineLocalDataManager.getSeedData(activity, parameters);

        int count = OfflineKeyManager.getSignCount(activity, keyId);
        String signCount = Integer.toString(count);

        // The signed bytes are the HMAC-SHA256 of timestamp plus transaction hash keyed by the
        // seed, then userId, then the counter as decimal text. Both strings use the platform
        // default charset.
        byte[] signature2 = OfflineKeyManager.hmacSha256(seed.getBytes(), (timeStamp + hashedTransactionId).getBytes());
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            output.write(signature2);
            output.write(parameters.getUserId().getBytes());
            output.write(signCount.getBytes());
        } catch (IOException e) {
            return null;
        }

        byte[] message = output.toByteArray();
        byte[] signature = OfflineKeyManager.signMessage(activity, message, parameters);
        String base62Signature = BaseEncoding.base64().encode(signature);

        if (base62Signature == null) {
            return null;
        }

        // Storage type is "1" unless the last initialised storage is TEE, which gives "4".
        String storageType = "1";

        SecureStorageManager.StorageType type = SecureStorageManager.getLastInitedFIDOStorageType(activity);
        switch (type) {
            case TEE:
                storageType = "4";// tee
                break;
        }
        OfflineAssertion assertion = new OfflineAssertion(timeStamp, signCount, base62Signature,
                parameters.getDeviceId(), hashedTransactionId, parameters.getUserId(),
                parameters.getTargetAuthenticators().get(0), storageType);

        String json = new Gson().toJson(assertion);

        // Records the assertion timestamp through saveLog before the message is returned.
        OfflineLocalDataManager.saveLog(activity, parameters, timeStamp);

        try {
            // The assertion JSON is Base64 encoded and then URL encoded so it can travel as a
            // query value.
            return URLEncoder.encode(BaseEncoding.base64().encode(json.getBytes()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(logTag, e.toString());
            return null;
        }
    }

    @Override
    public void processOperationRequest() {
        resolvePassBizType();
    }

    @Override
    public void processOperationResponse(Intent data) {
        // A missing offlineStatusCode extra reads as -32768 and falls to the default "unknown
        // error" branch.
        switch (data.getShortExtra("offlineStatusCode", (short) -32768)) {
            case 1:
                // Without a transaction hash, a successful local authentication is enough and no
                // signed message is produced.
                if (parameters.getTransactionIdHash() == null || parameters.getTransactionIdHash().equals("")) {
                    listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), null);
                    return;
                }

                // Signing needs both the offline key and a non-empty seed, and a missing one fails
                // with OFFLINE_AUTHENTICATION_KEY_ERROR.
                if (!OfflineKeyManager.isKeyExist(activity, parameters) ||
                        OfflineLocalDataManager.getSeedData(activity, parameters).length() == 0) {
                    listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_KEY_ERROR.getCode(), "there is no offline key");
                    return;
                }

                String message = buildSigningMessage();

                if (message == null) {
                    listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_ASSERTION_ERROR.getCode(), "assertion error");
                    break;
                }

                Intent result = new Intent();
                result.putExtra("OFFLINE_SIGNING_MESSAGE", message);

                listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), result);
                break;
            // Status 2 is reported as a cancellation, and statuses 3 to 5 map to no template,
            // authentication error and invalid hash.
            case 2:
                listener.onCancel();
                break;
            case 3:
                listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_NO_TEMPLATE.getCode(), "there is no template");
                break;
            case 4:
                listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_ERROR.getCode(), "authentication error");
                break;
            case 5:
                listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_INVALID_HASH.getCode(), "invalid hash");
                break;
            default:
                listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_ERROR.getCode(), "unknown error");
                break;
        }
    }
}
