/*
 * Pairs each FIDO failure with a numeric code and a string resource id for its message. Callers
 * read both through getters. No two constants share a code, so a code maps back to exactly one
 * constant.
 */
package fido;

import com.amc.mphr1.mphrui.R;

/**
 * Error codes a FIDO operation reports, with the message shown for each (formatted with the code).
 */
public enum FidoError {
    NOT_REGISTERED(151009, R.string.fido_error_not_registered),
    NO_AUTHENTICATOR(888888, R.string.fido_error_no_authenticator),
    INVALID_RESPONSE(888810, R.string.fido_error_invalid_response),
    AUTHORIZATION_FAILED(888811, R.string.fido_error_authorization_failed),
    NO_RESPONSE(888889, R.string.fido_error_no_response),
    // failures the UMA devkit reports (UmaStatusCode)
    OPERATION_FAILED(0, R.string.fido_error_operation_failed),
    ALREADY_REGISTERED(151010, R.string.fido_error_already_registered),
    NETWORK_ERROR(151100, R.string.fido_error_network),
    INVALID_AUTHORIZATION_CODE(113005, R.string.fido_error_invalid_authorization_code),
    UNAUTHORIZED(211401, R.string.fido_error_unauthorized),
    SERVER_ERROR(211417, R.string.fido_error_server),
    UNKNOWN_KEY(211481, R.string.fido_error_unknown_key),
    REQUEST_INVALID(211491, R.string.fido_error_request_invalid),
    WRONG_BIOMETRICS(211497, R.string.fido_error_wrong_biometrics),
    DEREGISTERED_AFTER_WRONG_TRIES(211503, R.string.fido_error_deregistered_after_wrong_tries),
    OPERATION_RUNNING(212010, R.string.fido_error_operation_running),
    NO_SUITABLE_AUTHENTICATOR(212005, R.string.fido_error_no_suitable_authenticator),
    CLIENT_ERROR(212500, R.string.fido_error_client),
    SEAL_FAILED(216004, R.string.fido_error_seal),
    /**
     * UNSEAL_FAILED reuses SEAL_FAILED's message resource, so the two show the same text and
     * differ only in their code.
     */
    UNSEAL_FAILED(216005, R.string.fido_error_seal);

    private final int code;
    /**
     * A resource id, not text; it must be resolved against a Context before display.
     */
    private final int messageResId;

    FidoError(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    public int getCode() {
        return code;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
