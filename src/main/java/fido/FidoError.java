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
    NO_RESPONSE(888889, R.string.fido_error_no_response);

    private final int code;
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
