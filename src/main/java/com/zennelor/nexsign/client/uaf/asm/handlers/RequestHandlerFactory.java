package com.zennelor.nexsign.client.uaf.asm.handlers;

import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;

public final class RequestHandlerFactory {

    private static final String TAG = "i";

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private RequestHandlerFactory() {
        throw new AssertionError();
    }

    /**
     * Returns an instance of TaskListener, corresponding to the requested operation.
     *
     * @param request          an ASM request
     * @param asmCallback      a callback for sending the response
     * @return a specialized instance of RequestHandler, or {@code null} if there are incorrectly formatted parameters
     */
    public static TaskListener createHandler(String request, AsmLibCallback asmCallback) {
        // Returns null both when the JSON cannot be parsed (IllegalArgumentException or
        // IllegalStateException) and when the request type matches none of the cases below.
        RequestHandler requestHandler = null;
        AsmRequest asmRequest = null;
        try {
            asmRequest = AsmRequest.fromJson(request);
            // Matching is exact and case-sensitive.
            switch (asmRequest.getRequestType()) {
                case "GetInfo":
                    requestHandler = new GetInfoHandler(asmRequest, asmCallback);
                    break;
                case "Register":
                    requestHandler = new RegisterHandler(asmRequest, asmCallback);
                    break;
                case "Authenticate":
                    requestHandler = new AuthenticateTask(asmRequest, asmCallback);
                    break;
                case "Deregister":
                    requestHandler = new DeregisterTask(asmRequest, asmCallback);
                    break;
                case "GetRegistrations":
                    requestHandler = new GetRegistrationsHandler(asmRequest, asmCallback);
                    break;
                case "OpenSettings":
                    requestHandler = new OpenSettingsHandler(asmRequest, asmCallback);
                    break;
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.getMessage();
        }
        return requestHandler;
    }
}
