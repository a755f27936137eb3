/*
 * Starts UMA operations (registration, authentication or confirmation, deregistration and
 * authenticator listing) by launching UmaOperationActivity. Each public entry point builds its
 * request and response paths from tenant and app into a NetworkMessage, then hands off to
 * startOperation. startOperation refuses to run while UmaOperationHolder reports an operation in
 * progress. Otherwise it stores the listener and message converter in that holder and sends their
 * keys, along with every request parameter, as intent extras. The operating flag is raised just
 * before the activity starts, so any early return leaves it unset.
 */
package com.zennelor.nexsign.client.uma.devkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationActivity;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationHolder;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.util.HashMap;

public class UmaDevKit {
    /**
     * Failures are reported through the listener rather than thrown. The listener and converter
     * are kept in UmaOperationHolder so the launched activity can look them up by the keys put
     * into the intent.
     */
    private static void startOperation(NetworkMessage networkMessage, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        // Only one operation can run at a time: while the holder's flag is set, the call ends with
        // UMA_CLIENT_OPERATION_NOT_FINISHED and nothing is stored or started.
        if (UmaOperationHolder.isOperating()) {
            umaOperationListener.onFailure(UmaStatusCode.UMA_CLIENT_OPERATION_NOT_FINISHED.getCode(),
                    "Operation is still running.");
            return;
        }
        String listenerKey = UmaOperationHolder.addOperationListener(umaOperationListener);
        String messageConverterKey = UmaOperationHolder.addMessageConverter(messageConverter);

        Intent intent = new Intent(activity, UmaOperationActivity.class);
        intent.putExtra("OPERATION_KEY_LISTENER_KEY", listenerKey);
        intent.putExtra("OPERATION_KEY_MESSAGE_CONVERTER_KEY", messageConverterKey);

        intent.putExtra("base_url", networkMessage.getBaseUrl());
        intent.putExtra("request_path", networkMessage.getRequestPath());
        intent.putExtra("request_param", networkMessage.getRequestParam());
        intent.putExtra("response_path", networkMessage.getResponsePath());
        intent.putExtra("response_param", networkMessage.getResponseParam());
        // umaParameters may be null here, and then only the network paths and the holder keys are
        // sent.
        if (umaParameters != null) {
            intent.putExtra("operation", umaParameters.getOperation());
            intent.putExtra("tenant", umaParameters.getTenant());
            intent.putExtra("app", umaParameters.getApp());
            intent.putExtra("username", umaParameters.getUserId());
            intent.putExtra("deviceId", umaParameters.getDeviceId());
            intent.putExtra("serviceId", umaParameters.getServiceId());
            intent.putExtra("clientId", umaParameters.getClientId());
            intent.putExtra("systemTypeCode", umaParameters.getSystemTypeCode());
            intent.putExtra("passBizType", umaParameters.getPassBizType());
            // These maps are sent only when they are HashMap instances, which the intent carries
            // as Serializable; any other Map type is left out without notice.
            if (umaParameters.getHttpHeaderValues() instanceof HashMap) {
                intent.putExtra("httpHeaderValues",
                        (HashMap) umaParameters.getHttpHeaderValues());
            }
            if (umaParameters.getExtension() instanceof HashMap) {
                intent.putExtra("extension", (HashMap) umaParameters.getExtension());
            }
            if (umaParameters.getTargetAuthenticators() != null) {
                intent.putExtra("authenticators", umaParameters.getTargetAuthenticators());
            }
            if (umaParameters.getAuthorizationCode() != null) {
                intent.putExtra("authorizationCode", umaParameters.getAuthorizationCode());
            }

            if (umaParameters.getTxData() != null) {
                // The length cap applies only to operation "21" with a text tcType. For example,
                // 201 characters with tcType "tc-text" fail with INVALID_PARAMETER_FIELD_SIZE,
                // while the same text under another tcType or operation is sent. This return comes
                // after the listener and converter were already stored in the holder.
                if (umaParameters.getOperation().equals("21")
                        && umaParameters.getTxData() != null
                        && umaParameters.getTxData().length() > 200
                        && ("exttc-text".equals(umaParameters.getTcType())
                        || "tc-text".equals(umaParameters.getTcType()))) {
                    umaOperationListener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(),
                            "TX Data is too long ( length limit -> 200 )");
                    return;
                }
                // The text's bytes in the default charset are encoded as Base64 with '-' and '_'
                // in place of '+' and '/', with no line breaks and with padding kept.
                intent.putExtra("txData", Base64.encodeToString(umaParameters.getTxData().getBytes(), Base64.URL_SAFE|Base64.NO_WRAP));
            }

            if (umaParameters.getTcType() != null) {
                intent.putExtra("tcType", umaParameters.getTcType());
            }

            if (umaParameters.getOtpId() != null) {
                intent.putExtra("otpId", umaParameters.getOtpId());
            }

            if (umaParameters.getTransactionIdHash() != null) {
                intent.putExtra("transactionIdHash",
                        Base64.encodeToString(umaParameters.getTransactionIdHash().getBytes(), Base64.URL_SAFE|Base64.NO_WRAP));
            }

            if(umaParameters.isSharedDeviceOp()) {
                intent.putExtra("sharedDeviceEnabled", true);
            }
        }

        // This is reached only after every check passes, so the flag is raised exactly when the
        // activity is launched.
        UmaOperationHolder.setOperating(true);
        activity.startActivity(intent);
    }

    /**
     * Paths are relative to relyingPartyUrl: tenant "t1" and app "a1" give "t1/a1/uma/v2/reg/req"
     * and "t1/a1/uma/v2/reg/res". umaParameters must be non-null here, unlike in startOperation.
     */
    public static void register(String relyingPartyUrl, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        String tenant = umaParameters.getTenant();
        String app = umaParameters.getApp();
        NetworkMessage networkMessage = new NetworkMessage(relyingPartyUrl,
                tenant + "/" + app + "/uma/v2/reg/req",
                tenant + "/" + app + "/uma/v2/reg/res");
        register(networkMessage, activity, umaParameters, umaOperationListener, messageConverter);
    }

    public static void register(NetworkMessage networkMessage, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        startOperation(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void authenticate(String relyingPartyUrl, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        String tenant = umaParameters.getTenant();
        String app = umaParameters.getApp();
        NetworkMessage networkMessage;
        // Operation "20" selects the auth endpoints; every other operation code, including "21",
        // uses the confirm endpoints.
        if (umaParameters.getOperation().equals("20")) {
            networkMessage = new NetworkMessage(relyingPartyUrl,
                    tenant + "/" + app + "/uma/v2/auth/req",
                    tenant + "/" + app + "/uma/v2/auth/res");
        } else {
            networkMessage = new NetworkMessage(relyingPartyUrl,
                    tenant + "/" + app + "/uma/v2/confirm/req",
                    tenant + "/" + app + "/uma/v2/confirm/res");
        }

        authenticate(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void authenticate(NetworkMessage networkMessage, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        startOperation(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void deregister(String relyingPartyUrl, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        String tenant = umaParameters.getTenant();
        String app = umaParameters.getApp();
        NetworkMessage networkMessage = new NetworkMessage(relyingPartyUrl,
                tenant + "/" + app + "/uma/v2/dereg/req",
                tenant + "/" + app + "/uma/v2/dereg/res");

        deregister(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void deregister(NetworkMessage networkMessage, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        startOperation(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void getAuthenticators(String relyingPartyUrl, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        // Uses a single request path with userId and deviceId inserted unencoded, such as
        // "t1/a1/uma/v2/users/u1/authenticators?deviceId=d1", and a null response path.
        NetworkMessage networkMessage = new NetworkMessage(relyingPartyUrl,
                umaParameters.getTenant() + "/" + umaParameters.getApp() + "/uma/v2/users/" + umaParameters.getUserId() + "/authenticators?deviceId=" + umaParameters.getDeviceId(),
                null);
        getAuthenticators(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void getAuthenticators(NetworkMessage networkMessage, Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener, MessageConverter messageConverter) {
        startOperation(networkMessage, activity, umaParameters, umaOperationListener,
                messageConverter);
    }

    public static void getOfflineAuthenticators(Activity activity,
            UmaParameters umaParameters,
            UmaOperationListener umaOperationListener) {
        // Empty URL and path strings and a null converter mean the launched operation gets no
        // server endpoint and no message converter.
        NetworkMessage networkMessage = new NetworkMessage("", "", null);
        startOperation(networkMessage, activity, umaParameters, umaOperationListener, null);

    }

    /**
     * 설정된 생체인증 수행 레벨값을 반환한다.
     * @param context Caller Context. (i.e. Activity)
     * @param authType 인증방법
     * @return 생체인증 수행 레벨 값을 반환.
     */
    public static int getBiometricsSecurityLevel(Context context, String authType) {
        return UafClient.getBiometricsSecurityLevel(context, authType);
    }

    /**
     * 생체인증 수행 레벨값을 설정한다.
     * @param context Caller Context. (i.e. Activity)
     * @param authType 인증방법
     * @param level 생체인증 수행 레벨 값
     * @return true = 설정 성공 / false = 설정 실패
     */
    public static boolean setBiometricsSecurityLevel(Context context, String authType, int level) {
        return UafClient.setBiometricsSecurityLevel(context, authType, level);
    }

    public static UmaParameters parseUri(Uri uri, Context context) {
        // Builds the parameters from the URI's decoded query string; a URI without a query passes
        // null.
        return new UmaParameters(uri.getQuery(), context);
    }

    /**
     * This class calls only onFailure, for an operation still running or for oversized transaction
     * text.
     */
    public interface UmaOperationListener {
        void onSuccess(int operationId, Intent intent);

        void onFailure(int statusCode, String errorMessage);

        void onCancel();
    }
}
