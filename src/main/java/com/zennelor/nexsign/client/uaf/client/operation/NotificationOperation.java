/*
 * Handles the server's report on the result of an earlier UAF operation. run first calls
 * isSelectorRequired, which validates the session and parses the UAF message. That call stores the
 * operation type, and for registrations the parsed response list, in fields that run then reads.
 * When the server's code is not a success code and the operation was a registration, the key of
 * each reported assertion is deregistered through the ASM. An empty response follows unless a
 * deregistration fails.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.asm.operation.AsmOperationFactory;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.util.Arrays;

import com.google.common.io.BaseEncoding;

public class NotificationOperation extends BaseUafOperation {
    private static final String TAG = "i";

    /**
     * Set by isSelectorRequired from the parsed UAF message, so run can branch on it afterwards.
     */
    private String operationType;
    /**
     * Filled only for "Reg" messages. run reads it only on the failed "Reg" path, where
     * isSelectorRequired has already set it.
     */
    private RegistrationResponseList registrationResponses;

    @SuppressWarnings("WeakerAccess")
    public NotificationOperation(final OperationArgs args) {
        super(args);
    }

    @Override
    protected final String getLogTag() {
        return TAG;
    }

    /**
     * Here this only validates. It returns true when the session is valid, carries a UAF message
     * and a response code known to UafStatusCode, and the protocol message parses as the list type
     * its operation type names. A false result makes run report status 197123.
     */
    @Override
    protected final boolean isSelectorRequired() {
        if (session == null || !session.isValid()) {
            Log.e(TAG, "Invalid OperationArgs: " + session);
            return false;
        }

        if (session.uafMessage == null) {
            Log.e(TAG, "OperationArgs is invalid");
            return false;
        }

        if (!UafStatusCode.contains((int) session.responseCode)) {
            Log.e(TAG, "ResponseCode is UNSUPPORTED");
            return false;
        }

        final UafMessage uafMessage  = UafMessage.fromJson(session.uafMessage);
        operationType = uafMessage.getOperationType();

        try {
            switch (operationType) {
                case "Reg":
                    registrationResponses = RegistrationResponseList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                // The "Auth" list is discarded; only whether it parses matters.
                case "Auth":
                    // Parsed only to validate the message
                    AuthenticationResponseList.fromJson(uafMessage.getUafProtocolMessage());
                    break;
                default:
                    Log.e(TAG, "Unsupported responseType on notifyOperationResult operation: "
                            + uafMessage.getOperationType());
                    return false;
            }

            return true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "UafProtocolMessage.fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed", e);

            return false;
        }
    }

    @Override
    public void run() {
        Log.v(TAG, "Run ResultNotification()");

        if (!isSelectorRequired()) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(197123));
            sendStatus(ErrorCode.PROTOCOL_ERROR, 197123);
            return;
        }

        // Only 1200 and 1202 count as success. Any other code accepted by UafStatusCode takes the
        // failure path.
        boolean success =
                (session.responseCode == 1200
                        || session.responseCode == 1202);

        if (success) {
            Log.v(TAG, "Peration successful: " + session.responseCode);
        } else {
            Log.w(TAG, "FIDO Server refused to register because of " + session.responseCode);
        }

        // After a failure, "Auth" needs no cleanup; only "Reg" undoes the registrations the server
        // rejected.
        if (!success) {
            switch (operationType) {
                case "Auth":
                    break;
                case "Reg":
                    // The server rejected the registration, so deregister the reported keys
                    Messenger messenger = session.messenger;
                    // Every assertion of every response is processed, and each uses the appId from
                    // its own response's operation header.
                    for (RegistrationResponse response : registrationResponses.getRegistrationResponseList()) {
                        String appId = response.getOperationHeader().getAppId();
                        for (AuthenticatorRegistrationAssertion authAssertion : response.getAuthRegAssertionList()) {
                            // The assertion is base64url text. Its decoded bytes are parsed as a
                            // RegAssertion, and one that fails to parse is logged and skipped so
                            // the remaining keys are still deregistered.
                            byte[] rawAssertion = BaseEncoding.base64Url().decode(authAssertion.getAssertion());
                            RegAssertion regAssertion;

                            try {
                                regAssertion = new RegAssertion(rawAssertion);
                            } catch (IllegalStateException e) {
                                Log.w(TAG, "new RegAssertion(" + Arrays.toString(rawAssertion) + ")"
                                        + " is failed", e);
                                continue;
                            }

                            // The key ID and the AAID both come from the assertion's KRD, so the
                            // deregistration goes to the authenticator that created the key.
                            AsmResponse asmResponse = executeAsmOperation(AsmOperationFactory
                                    .createDeregisterOperation(DeregisterIn.newBuilder(appId,
                                            regAssertion.getKrd().getEncodedKeyId()).build(), messenger),
                                    regAssertion.getKrd().getAaid());
                            // One failed deregistration stops the loop with status 197139. Keys
                            // deregistered earlier stay deregistered, and no empty response is
                            // sent.
                            if (asmResponse == null) {
                                Log.e(TAG, "Occurred an error : " + Integer.toHexString(197139));
                                sendStatus(ErrorCode.PROTOCOL_ERROR, 197139);
                                return;
                            }
                        }
                    }
                    break;
            }
        }

        // Reached both on success and after every deregistration has returned a response.
        sendEmptyResponse();
    }
}
