/*
 * Hosting activity that turns launch intent extras into UmaParameters, picks an UmaOperation
 * subclass from the operation code and starts its request. The caller's listener and message
 * converter are fetched from UmaOperationHolder with keys passed in the intent. The listener
 * handed to the operation wraps the caller's: it clears the holder's operating flag, forwards one
 * result and finishes. Results of activities the operation launches come back through
 * onActivityResult, which passes OK results to the operation and turns error codes into listener
 * failures, while back presses and onStop ask the operation to cancel.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.error.ErrorMessage;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UmaOperationActivity extends Activity {

    private static final String logTag = "UmaOperationActivity";

    private UmaOperation operation;
    /**
     * The caller's listener, taken out of the holder; set to null after its first result, so a
     * later result ends the activity with the internal-error code instead.
     */
    private UmaDevKit.UmaOperationListener listener;

    public UmaOperationActivity() {
        super();
        listener = null;
        operation = null;
    }

    /**
     * Each callback clears the operating flag first, so isOperating reports false even when no
     * caller listener was found.
     */
    private UmaDevKit.UmaOperationListener createListener() {
        return new UmaDevKit.UmaOperationListener () {

            @Override
            public void onSuccess(int operation, Intent data) {
                UmaOperationHolder.setOperating(false);
                // Null when the key was missing or already taken, or after a result was already
                // delivered; the activity then finishes with the internal-error result code.
                if (listener == null) {
                    finishWithCode(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                } else {
                    listener.onSuccess(operation, data);
                    // Cleared before finishing so a second callback from the operation does not
                    // reach the caller again.
                    listener = null;
                    finish();
                }
            }

            @Override
            public void onCancel() {
                UmaOperationHolder.setOperating(false);
                if (listener == null) {
                    finishWithCode(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                } else {
                    listener.onCancel();
                    listener = null;
                    finish();
                }
            }

            @Override
            public void onFailure(int status, String errorMessage) {
                UmaOperationHolder.setOperating(false);
                if (listener == null) {
                    finishWithCode(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                } else {
                    listener.onFailure(status, errorMessage);
                    listener = null;
                    finish();
                }
            }
        };
    }

    /**
     * The status code becomes the activity result code itself; no result intent is set.
     */
    private void finishWithCode(int retCode) {
        setResult(retCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authentication_pass_iris_layout);

        Intent intent = getIntent();
        if (intent == null) {
            finishWithCode(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
        }

        assert(intent != null);
        
        // get operation listener from operation holder
        String listenerKey = intent.getStringExtra("OPERATION_KEY_LISTENER_KEY");
        // getOperationListener removes the entry, so each key yields the listener once, and a
        // recreated activity reading the same intent gets null.
        this.listener = UmaOperationHolder.getOperationListener(listenerKey);

        // create listener
        UmaDevKit.UmaOperationListener umaOperationListener = createListener();

        // get parameters from intent
        String operation = intent.getStringExtra("operation");
        String tenant = intent.getStringExtra("tenant");
        String app = intent.getStringExtra("app");
        String username = intent.getStringExtra("username");
        String deviceId = intent.getStringExtra("deviceId");
        String serviceId = intent.getStringExtra("serviceId");
        ArrayList<String> authenticators = intent.getStringArrayListExtra("authenticators");
        String clientId = intent.getStringExtra("clientId");
        String systemTypeCode = intent.getStringExtra("systemTypeCode");
        String authorizationCode = intent.getStringExtra("authorizationCode");
        String passBizType = intent.getStringExtra("passBizType");
        String txData = intent.getStringExtra("txData");
        String tcType = intent.getStringExtra("tcType");
        String otpId = intent.getStringExtra("otpId");
        String transactionIdHash = intent.getStringExtra("transactionIdHash");
        String converterKey = intent.getStringExtra("OPERATION_KEY_MESSAGE_CONVERTER_KEY");
        boolean sharedDeviceEnabled = intent.getBooleanExtra("sharedDeviceEnabled", false);
        Map httpHeaderValues = (Map) intent.getSerializableExtra("httpHeaderValues");
        Map extension = (Map) intent.getSerializableExtra("extension");

        // takeMessageConverter also removes the entry; a missing key gives a null converter, which
        // UmaOperation then skips.
        MessageConverter converter = UmaOperationHolder.takeMessageConverter(converterKey);
        // NetworkMessage reads its base URL, paths and params from the same intent.
        NetworkMessage networkMessage = NetworkMessage.buildNetworkMessage(intent);
        final UmaParameters parameters = new UmaParameters(
                operation,
                tenant,
                app,
                username,
                deviceId,
                serviceId,
                authenticators,
                clientId,
                passBizType,
                txData,
                tcType);
        parameters.setSystemTypeCode(systemTypeCode);
        parameters.setOtpId(otpId);
        parameters.setTransactionIdHash(transactionIdHash);
        parameters.setHttpHeaderValues(httpHeaderValues);
        parameters.setSharedDeviceOp(sharedDeviceEnabled);
        parameters.setExtension(extension);

        // create operation
        switch (operation)
        {
            case "10":
            case "81" :
                // Only the register branch copies the authorization code into the parameters;
                // other operations leave it unset.
                parameters.setAuthorizationCode(authorizationCode);
                this.operation = new UmaRegisterOperation(networkMessage, this, parameters, umaOperationListener, converter);
                break;
            case "40":
            case "82" :
                this.operation = new UmaDeregisterOperation(networkMessage, this, parameters, umaOperationListener, converter);
                break;

            case "20":
            case "21":
            case "83":
            case "84":
            case "85":

                // One offline name anywhere in the list is enough, e.g. ["fingerprint",
                // "offline-face"] picks the offline class.
                if(isOfflineAuthenticator(authenticators)) {
                    this.operation = new UmaOffLineAuthenticateOperation(networkMessage, this, parameters, umaOperationListener, converter);
                } else {
                    this.operation = new UmaAuthenticateOperation(networkMessage, this, parameters, umaOperationListener, converter);
                }

                break;
            case "90":
                this.operation = new AccountOperation(networkMessage, this, parameters, umaOperationListener, converter);
                break;
            case "92":
                this.operation = new UmaOffLineAccountOperation(networkMessage, this, parameters, umaOperationListener, converter);
                break;
            // Unknown codes finish before any operation exists, and the caller's listener, already
            // removed from the holder, is never called.
            default:
                finishWithCode(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                return;
        }

        // request operation
        this.operation.processOperationRequest();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only asks the operation to cancel; finishing is left to the
        // listener callbacks.
        if(operation != null) {
            operation.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(operation != null) {
            operation.cancel();
        }
    }

    /**
     * Compares each entry exactly and case-sensitively against five fixed names; an empty list
     * gives false.
     */
    private boolean isOfflineAuthenticator(ArrayList<String> authenticators){

        List<String> offlineList = new ArrayList<>();
        offlineList.add("offline-fingerprint");
        offlineList.add("offline-face");
        offlineList.add("offline-face-voice");
        offlineList.add("offline-voice");
        offlineList.add("offline-passcode");

        for(String authenticator : authenticators){
            for(String offline : offlineList){
                if(authenticator.equals(offline)){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the listed request codes are forwarded; an OK result with any other code is only
        // logged and the activity stays open.
        if (RESULT_OK == resultCode) {
            String requestCodeStr = String.valueOf(requestCode);
            switch (requestCodeStr) {
                case "10":
                case "20":
                case "21":
                case "40":
                case "81":
                case "90":
                case "101":
                    operation.processOperationResponse(data);
                    break;

                default:
                    Log.d("####", "########");
                    break;

            }
        } else {
            // Every non-OK result, including a plain cancel result, is mapped through the UAF
            // client's error code, and the method returns before reaching super.
            int error_code = UafClient.getErrorCode(data);
            // The detail is 0 when there is no result intent and -1 when the intent lacks the
            // extra.
            Integer uaf_detail = data == null ? 0 : data.getIntExtra("nexsignStatusCode", -1);
            switch (error_code) {
                case 1: // waiting user action
                    // Each failure message is Gson JSON of an ErrorMessage holding a text and the
                    // detail code as a string.
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_WAIT_USER_ACTION.getCode(), new Gson().toJson(new ErrorMessage("client waiting user action", uaf_detail.toString())));
                    break;
                case 2: // insecure transport error
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_INSECURE_TRANSPORT.getCode(), new Gson().toJson(new ErrorMessage("insecure transport error", uaf_detail.toString())));
                    break;
                case 3: // cancel
                    // Goes to the wrapping listener, which forwards the cancel to the caller and
                    // finishes.
                    operation.listener.onCancel();
                    break;
                case 4: // unsupported version
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_UNSUPPORTED_VERSION.getCode(), new Gson().toJson(new ErrorMessage("unsupported version", uaf_detail.toString())));
                    break;
                case 5: // no suitable authenticator
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_NO_SUITABLE_AUTHENTICATOR.getCode(), new Gson().toJson(new ErrorMessage("No suitable authenticator", uaf_detail.toString())));
                    break;
                case 6: // client protocol error
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_PROTOCOL_ERROR.getCode(), new Gson().toJson(new ErrorMessage("client protocol error", uaf_detail.toString())));
                    break;
                case 7: // untrusted facet id
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_UNTRUSTED_FACET_ID.getCode(), new Gson().toJson(new ErrorMessage("untrusted facet id", uaf_detail.toString())));
                    break;
                // Example for the masked code: detail 1500 adds 1500 & 1023 = 476 to the base
                // code, detail -1 adds 1023, and detail 0 leaves the base code unchanged.
                case 255: // undefined
                default:
                    // only the low 10 bits of the detail code are added to the base status code
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_UNKNOWN_DETAIL.getCode() + (uaf_detail & 0x3ff), new Gson().toJson(new ErrorMessage("UAF not defined error.", uaf_detail.toString())));
                    break;
            }
            return;
        }

        // Reached only for OK results, after the switch above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
