package com.zennelor.nexsign.client.uma.sdk.common;

public class UMAConstants {
    // basic uri character
    public static final String AMPERSAND = "&";
    /**
     * Escaped for use as a regular expression, so splitting on it breaks apart the '+'-joined
     * authenticator list from UmaUriBuilder. A bare "+" would be rejected as a dangling
     * quantifier.
     */
    public static final String AUTHENTICATOR_DELIMITER = "\\+";
    /**
     * Separates the signed fields and the header entries in UmaUriBuilder. As a regular expression
     * '|' matches the empty string, so it must be quoted before being passed to String.split.
     */
    public static final String DELIMITER = "|";
    public static final String EQUAL = "=";
    public static final String HOST = "operation?";
    public static final String PROTOCOL = "://";
    public static final String QUESTION = "?";

    // extra for intent
    public static final String OFFLINE_SIGNING_MESSAGE = "OFFLINE_SIGNING_MESSAGE";
    public static final String OTP_NUMBER = "OTP_NUMBER";
    public static final String REQUEST_SIGNING_MESSAGE = "REQUEST_SIGNIG_MESSAGE";

    // extras
    public static final String BASE_URL = "base_url";
    /**
     * Has the same value as OPERATION_KEY_AUTHENTICATORS, so the two cannot be told apart when
     * used in one map or bundle.
     */
    public static final String EXTRA_AUTHENTICATORS = "authenticators";
    public static final String REQUEST_PARAM = "request_param";
    public static final String REQUEST_PATH = "request_path";
    public static final String RESPONSE_PARAM = "response_param";
    public static final String RESPONSE_PATH = "response_path";
    public static final String VERIFY_DATA = "verify_data";

    // authentication type
    public static final String SAMSUNGPASS_AUTHENTICATOR_TYPE_FINGERPRINT = "SAMSUNGPASS_FINGER";
    public static final String SAMSUNGPASS_AUTHENTICATOR_TYPE_IRIS = "SAMSUNGPASS_IRIS";

    // offline authenticator type
    public static final String SAMSUNG_PASS_AUTHENTICATOR_FINGER = "AUTHENTICATOR_FINGER";
    /**
     * Holds a different value from the iris name in the authentication-type group above, so the
     * two never compare equal.
     */
    public static final String SAMSUNG_PASS_AUTHENTICATOR_IRIS = "AUTHENTICATOR_IRIS";

    // shared device biometric types
    public static final String UMA_SHARED_DEVICE_BIOMETRICS_TYPE_FACE = "sd-face";
    /**
     * Shared-device names use an sd- prefix, which keeps them distinct from the uaf- and offline-
     * names.
     */
    public static final String UMA_SHARED_DEVICE_BIOMETRICS_TYPE_FACE_VOICE = "sd-face-voice";
    public static final String UMA_SHARED_DEVICE_BIOMETRICS_TYPE_VOICE = "sd-voice";

    // tc-type
    public static final String TC_TYPE_TC_TEXT = "tc-text";
    /**
     * Candidate values for UmaUriBuilder.setTcType. The builder writes whatever string it
     * receives, so these values are a convention and are not enforced.
     */
    public static final String TC_TYPE_TC_IMAGE = "tc-image";
    public static final String TC_TYPE_EXT_TEXT = "exttc-text";

    // passBizType
    public static final String PASS_BIZ_TYPE_STOCK = "stock";
    /**
     * Candidate values for setPassBizType, which are also passed through unchecked.
     */
    public static final String PASS_BIZ_TYPE_BANK = "bank";
    public static final String PASS_BIZ_TYPE_CARD = "card";
    public static final String PASS_BIZ_TYPE_INSURANCE = "insurance";
    public static final String PASS_BIZ_TYPE_OTHERS = "others";
    public static final String PASS_BIZ_TYPE_PORTAL_SHOPPING = "portal_shopping";

    // operation
    public static final String OPERATION = "operation";
    /**
     * Equals OPERATION followed by '='. The two-digit codes below are placed after it, so
     * UMA_OPERATION_REGISTER gives operation=10.
     */
    public static final String UMA_OPERATION = "operation=";
    /**
     * The leading digit groups the codes: 1x register, 2x authenticate, confirm and permission, 4x
     * deregister, 8x shared device, and 9x authenticator and app info queries.
     */
    public static final String UMA_OPERATION_APP_INFO = "91";
    public static final String UMA_OPERATION_AUTHENTICATE = "20";
    public static final String UMA_OPERATION_AUTHENTICATE_WITH_KFTC = "25";
    public static final String UMA_OPERATION_AUTHENTICATORS = "90";
    public static final String UMA_OPERATION_CONFIRMATION = "21";
    public static final String UMA_OPERATION_CONFIRMATION_WITH_KFTC = "26";
    public static final String UMA_OPERATION_DEREGISTER = "40";
    public static final String UMA_OPERATION_DEREGISTER_ALL = "41";
    public static final String UMA_OPERATION_DEREGISTER_BY_AAID = "42";
    public static final String UMA_OPERATION_DEREGISTER_WITH_KFTC = "43";
    public static final String UMA_OPERATION_OFFLINE_AUTHENTICATORS = "92";
    public static final String UMA_OPERATION_PERMISSION = "22";
    public static final String UMA_OPERATION_REGISTER = "10";
    public static final String UMA_OPERATION_REGISTER_WITH_KFTC = "11";
    public static final String UMA_OPERATION_SD_DEVICE_DEREG = "82";
    public static final String UMA_OPERATION_SD_DEVICE_REG = "81";
    public static final String UMA_OPERATION_SD_USER_AUTH = "84";
    public static final String UMA_OPERATION_SD_USER_DEREG = "85";
    public static final String UMA_OPERATION_SD_USER_REG = "83";

    // normal scheme (protocol)
    public static final String UMA_PROTOCOL = "uma://";
    /**
     * UMA_PROTOCOL equals UMA_SCHEME followed by PROTOCOL, so changing either one means changing
     * the other to match.
     */
    public static final String UMA_SCHEME = "uma";

    // offline uri authenticator
    public static final String UMA_AUTHENTICATOR_TYPE_OFFLINE_VOICE = "offline-voice";
    /**
     * These names mirror the uaf- names with an offline- prefix and add face-voice and passcode.
     */
    public static final String UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE = "offline-face";
    public static final String UMA_AUTHENTICATOR_TYPE_OFFLINE_FINGERPRINT = "offline-fingerprint";
    public static final String UMA_AUTHENTICATOR_TYPE_OFFLINE_IRIS = "offline-iris";
    public static final String UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE_VOICE ="offline-face-voice";
    public static final String UMA_AUTHENTICATOR_TYPE_OFFLINE_PASSCODE ="offline-passcode";

    // uri authenticator
    public static final String UMA_AUTHENTICATOR_TYPE_VOICE = "uaf-voice";
    /**
     * mapTypeToName returns VOICE for code 8, FINGERPRINT for 2, FACE for 16 and IRIS for 64.
     * FACE_VOICE has no int code there.
     */
    public static final String UMA_AUTHENTICATOR_TYPE_FACE_VOICE = "uaf-face-voice";
    public static final String UMA_AUTHENTICATOR_TYPE_FINGERPRINT = "uaf-fingerprint";
    public static final String UMA_AUTHENTICATOR_TYPE_IRIS = "uaf-iris";
    public static final String UMA_AUTHENTICATOR_TYPE_FACE = "uaf-face";

    // uri fields
    public static final String UMA_EXTENSION = "extension=";
    /**
     * Each is an OPERATION_KEY_* value with '=' appended, matching the literals that build()
     * writes. UMA_USER_NAME is username=, the name under which the builder's userId is sent.
     */
    public static final String UMA_APP = "app=";
    public static final String UMA_AUTHENTICATORS = "authenticators=";
    public static final String UMA_AUTHORIZATION_CODE = "authorizationCode=";
    public static final String UMA_CLIENT_ID = "clientId=";
    public static final String UMA_DEVICE_ID = "deviceId=";
    public static final String UMA_SHARED_DEVICE_VALUES = "sharedDeviceEnabled=";
    public static final String UMA_HTTP_HEADER_VALUES = "httpHeaderValues=";
    public static final String UMA_OTP_ID = "otpId=";
    public static final String UMA_PASS_BIZ_TYPE = "passBizType=";
    public static final String UMA_SERVICE_ID = "serviceId=";
    public static final String UMA_SIGNATURE = "signature=";
    public static final String UMA_TC_TYPE = "tcType=";
    public static final String UMA_TENANT = "tenant=";
    public static final String UMA_TRANSACTION_ID_HASH = "transactionIdHash=";
    public static final String UMA_TX_DATA = "txData=";
    public static final String UMA_USER_NAME = "username=";


    // uri 'OPERATION_KEY'
    public static final String OPERATION_KEY_EXTENSION = "extension";
    /**
     * Bare parameter names used as keys. LISTENER_KEY and MESSAGE_CONVERTER_KEY carry their own
     * constant names as values, which keeps them apart from the camelCase parameter names.
     */
    public static final String OPERATION_KEY_APP = "app";
    public static final String OPERATION_KEY_AUTHENTICATORS = "authenticators";
    public static final String OPERATION_KEY_AUTHORIZATION_CODE = "authorizationCode";
    public static final String OPERATION_KEY_CLIENT_ID = "clientId";
    public static final String OPERATION_KEY_DEVICE_ID = "deviceId";
    public static final String OPERATION_KEY_HTTP_HEADER_VALUES = "httpHeaderValues";
    public static final String OPERATION_KEY_LISTENER_KEY = "OPERATION_KEY_LISTENER_KEY";
    public static final String OPERATION_KEY_MESSAGE_CONVERTER_KEY = "OPERATION_KEY_MESSAGE_CONVERTER_KEY";
    public static final String OPERATION_KEY_OPERATION = "operation";
    public static final String OPERATION_KEY_OTP_ID = "otpId";
    public static final String OPERATION_KEY_PASS_BIZ_TYPE = "passBizType";
    public static final String OPERATION_KEY_SERVICE_ID = "serviceId";
    public static final String OPERATION_KEY_SHARED_DEVICE_ENABLED = "sharedDeviceEnabled";
    public static final String OPERATION_KEY_SIGNATURE = "signature";
    public static final String OPERATION_KEY_TC_TYPE = "tcType";
    public static final String OPERATION_KEY_TENANT = "tenant";
    public static final String OPERATION_KEY_USER_ID = "username";
    public static final String OPERATION_KEY_TRANSACTION_ID_HASH = "transactionIdHash";
    public static final String OPERATION_KEY_TX_DATA = "txData";
    public static final String OPERATION_KEY_SYSTEM_TYPE_CODE = "systemTypeCode";

    // stored token
    public static final String TOKEN_ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * Keys for stored token values, written in upper case unlike the camelCase URI keys.
     */
    public static final String TOKEN_EXPIRES_IN = "EXPIRES_IN";
    public static final String TOKEN_SCOPE = "SCOPE";
    public static final String TOKEN_ID_TOKEN = "ID_TOKEN";
    public static final String TOKEN_REFRESH_TOKEN = "REFRESH_TOKEN";
}
