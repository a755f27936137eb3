package fido;

/**
 * Keys of the map handed to and returned by a FIDO operation; the value is the name the page sees.
 */
public enum FidoKey {
    DEVICE_ID("deviceId"),
    FIDO_ID("fidoId"),
    FUNCTION_NAME("functionName"),
    USE_AUTHENTICATOR("useAuthenticator"),
    TARGET_AUTHENTICATOR("targetAuthenticator"),
    REGISTER_AUTHENTICATOR("registerAuthenticator"),
    MESSAGE("message"),
    RESULT("result"),
    NEXSIGN_AUTHENTICATORS("nexsignAuthenticators"),
    FINGER_FIDO_YN("fingerFidoYn"),
    FINGER_SWITCH_YN("fingerSwitchYn"),
    FACE_FIDO_YN("faceFidoYn"),
    FACE_SWITCH_YN("faceSwitchYn");

    private final String value;

    FidoKey(String value) {
        this.value = value;
    }

    /**
     * The page sees this string, not the constant name, so the string is what must stay stable.
     */
    public String getValue() {
        return value;
    }
}
