package com.zennelor.nexsign.client.uaf.client;

import android.content.ComponentName;

import com.zennelor.nexsign.client.uaf.client.asm.operation.AsmOperation;
import com.zennelor.nexsign.client.uaf.client.operation.UafOperation;
import com.zennelor.nexsign.client.uaf.client.ui.AuthenticatorInfoMessage;

import java.util.List;

/**
 * The Messenger interface.
 */
public interface Messenger {

    /**
     * Send authenticators.
     *
     * @param authenticators
     *        the authenticators
     * @param callback
     *        the callback
     */
    void sendAuthenticators(List<AuthenticatorInfoMessage> authenticators, UafOperation callback);

    /**
     * Send status.
     * 
     * @param statusCode
     *        the status code
     * @param errorCode
     *        the error code
     */
    void sendStatus(short statusCode, Integer errorCode);

    /**
     * Send protocol response.
     * 
     * @param message
     *        the response message
     */
    void sendProtocolResponse(String message);

    /**
     * Start asm request.
     *
     * @param aaid
     *        the aaid
     * @param componentName
     *        the component name
     * @param asmOperation
     *        the asm operation
     */
    void startAsmRequest(String aaid, ComponentName componentName, AsmOperation asmOperation);

    /**
     * Finish asm activity.
     */
    void finishAsmActivity();
}
