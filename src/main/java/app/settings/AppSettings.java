/*
 * Holds process-wide settings and the fixed vocabularies that map enum constants to the strings
 * and integer codes exchanged with other parts of the app. Each field is static, so any setter
 * call changes the value every later getter sees, for as long as the class stays loaded. The enums
 * pair each constant with a wire value, and the lookup methods on several of them scan all
 * constants to turn an incoming string or code back into a constant, returning null when nothing
 * matches. Style objects are built once when the class loads, except the menu style, which
 * createMenuStyle rebuilds from the current mode, so setMode must run first for a new mode to take
 * effect.
 */
package app.settings;

import android.graphics.Color;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import style.ButtonStyle;
import style.OverlayStyle;
import style.TextStyle;

/**
 * Not meant to be instantiated for state; every member is static, and the setters store the given
 * value as is, including null, with no range or format check.
 */
public class AppSettings {
    /**
     * Default server address, returned by getServerUrl until setServerUrl replaces it for the
     * whole process.
     */
    private static String serverUrl = "https://app-demo.example/app_demo";

    /**
     * Start-up asks the notice server whether this hospital has a notice to show first.
     */
    public static boolean checkNotice = true;

    /**
     * Pairs a label with an integer code; the fourteen codes are all distinct, so fromCode can
     * resolve any listed code to exactly one constant.
     */
    public enum RequestCode {
        TTS_CHECK_CODE("ttsCheck", 100),
        GOOGLE_API_AVAILABILITY_USER_RESOLVABLE_ERROR_DIALOG("googleApi", 200),
        AFTER_EXTRA_POPUP("extraPopup", 500),
        AFTER_EXTRA_AUTHPOPUP("extraAuthPopup", 510),
        AFTER_EXTRA_CLOSE_CALLBACK("extraCloseCallback", 520),
        AFTER_NICEAPPCARD("niceAppCard", 600),
        AFTER_REAUTH("reauth", 700),
        AFTER_FIDO("fido", 800),
        AFTER_LOGIN("login",900),
        SDSFIDO_REGISTRATION("sdsfidoRegistration", 1000),
        SDSFIDO_AUTHENTICATE("sdsfidoAuthenticate", 1100),
        SDSFIDO_DEREGISTRATION("sdsfidoDeregistration", 1200),
        SDSFIDO_DISCOVERY("sdsfidoDiscovery", 1300),
        PUSH_SETTING("pushSetting", 2000)
        ;

        private final String value;
        private final int code;

        RequestCode(String value, int code) {
            this.value = value;
            this.code = code;
        }

        /**
         * Linear scan over all constants: fromCode(510) returns AFTER_EXTRA_AUTHPOPUP, while an
         * unlisted code such as 999 returns null, so callers must handle null.
         */
        public static RequestCode fromCode(int code) {
            for (RequestCode v : RequestCode.values()) {
                if (v.code == code) {
                    return v;
                }
            }

            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Read once at class initialisation; System.getProperty returns null if the property is not
     * set.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Each constant carries the command string used on the wire, and toString is overridden to
     * return that string rather than the constant name.
     */
    public enum BridgeCommand {
        BROWSING("browsing"),
        SYSTEM_BROWSING("systemBrowsing"),
        POPUP("popup"),
        TOKEN("token"),
        CERTIFICATION_RESULT("certificationResult"),
        SCREEN("screen"),
        GET_RECENT_MESSAGE("getRecentMessage"),
        ACTION("action"),
        ALARM("alarm"),
        OPEN_MAP("openMap"),
        IS_INHOSPITAL("isInHospital"),
        ADDEVENT("addEvent"),
        SET_RECENT_DOMAIN("setRecentDomain"),
        SPEAKOUT("speakOut"),
        POPUP_BROWSING("popUpBrowsing"),
        POPUP_PAY_BROWSING("payPopUpBrowsing"),
        POPUP_HTML("popupHtml"),
        VERSION("version"),
        VERSION2("version2"),
        PAYMENT("payment"),
        APP_CHECK("appCheck"),
        APP_INSTALL("appInstall"),
        TEXT_DATASHARE("textDataShare"),
        SHADOWUSER("shadowUser"),
        REAUTH("reauth"),
        FIDO("fido"),
        LOGIN("login"),
        EXIT("exit"),
        CLOSE_POPUP("closePopup"),
        CLOSE_AND_CALLBACK("closeAndCallback"),
        LOGOUT("logout"),
        ADD_ICAL("addIcal"),
        PARKING("parking"),
        OPEN_APP("openApp"),
        GET_PHONENUMBER("getphonenumber"),
        SEND_INFOMATION("sendInfomation"),
        SET_WIFI_STATE("setWifiState"),
        GET_WIFI_STATE("getWifiState"),
        PRESCRIPTION("prescription"),
        HEALTH_SCREENING("healthScreening"),
        SNS_LOGIN("snsLogin"),
        SNS_LOGIN_USER_INFO("snsLoginUserInfo"),
        SNS_LOGOUT("snsLogout"),
        SNS_DISCONNECT("snsDisconnect"),
        KAKAO_SIGNUP("kakaoSignup"),
        SET_BRIGHTNESS("setBrightness"),
        CURRENT_AREA("getCurrentArea"),
        READ_STEP_COUNT("readStepCounts"),
        SHOW_CHATBOT_BUTTON("showChatBotButton"),
        CLOVA_SPEECH_RECOGNITION_RESULT("clovaSpeechRecognitionResult"),
        CLOVA_SPEECH_SYNTHESIS("clovaSpeechSynthesis"),

        NEXSIGN_FIDO("nxnFido"),
        AVAILABLE_BIO_TYPES("availableBioTypes"),
        AUTHENTICATORS("getAuthenticators"),
        CHANGE_BIO_TYPES("changeBioTypes"),


        OPEN_OS_SETTINGS("openOsSettings"),
        FIDO_AUTHENTICATION("checkFidoLogin"),

        STORE_HOSPITAL_CODE("storeHospitalCd"),
        REMOVE_HOSPITAL_CODE("removeHospitalCd"),

        DELETE_COOKIES("deleteCookies"),
        REQUEST_GPS_LOCATION("requestGPSLocation"),

        FILE_DOWN_AND_SEND_FAX("fileDownAndSendFax"),
        FILE_DOWN_AND_SHARE("fileDownAndShare"),

        OPEN_APP_PUSH_SETTINGS("openAppPushSettings"),

        CHECK_CI_IN_LIST("checkCI"),
        STORE_CI_TO_LIST("storeCI"),

        ;

        private final String value;

        BridgeCommand(String value) {
            this.value = value;
        }

        /**
         * Matches against toString, not the enum name, and is case-sensitive: fromString("popup")
         * gives POPUP, but fromString("POPUP") gives null. A null argument also gives null,
         * because equals(null) is false for every constant.
         */
        public static BridgeCommand fromString(String value) {
            for (BridgeCommand v : BridgeCommand.values()) {
                if (v.toString().equals(value)) {
                    return v;
                }
            }

            return null;
        }

        /**
         * Overridden so that string concatenation and fromString both use the wire value.
         */
        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Key names for bridge data; several constants share one string ("version" for PRES_VERSION
     * and HEALTH_SCREENING_VERSION, "enable" for BIO_TYPE_ENABLE and SHOW_CHATBOT_BUTTON, "target"
     * for TARGET and FIDO_TARGET). There is no reverse lookup here, so these shared strings never
     * have to be resolved back to a single constant.
     */
    public enum BridgeKey {
        ERROR_MSG("errorMsg"),
        BROWSING_URL("url"),
        CALLBACK_FN("callbackFn"),
        ORIENTATION("orientation"),
        ACTION("action"),
        ACTION_NAME("actionName"),
        ACTION_VALUE("actionValue"),
        P_ID("pId"),
        PATIENT_ID("patientId"),
        PATIENT_NAME("patientNm"),
        EXTERNAL_ID("externalId"),
        DATETIME("dateTime"),
        DOCTOR_NAME("doctorName"),
        DEPT_NAME("deptName"),
        HOSPITAL_NAME("hospitalName"),
        HOSPITAL_CD("hospitalCd"),
        DATA("data"),
        PAYMENT_TYPE("paymentType"),
        PAY_PRICE("payPrice"),
        KON_COLOR("color"),
        KON_PARTNER_CD("code"),
        KON_API_VERSION("api_version"),
        KON_VAN_ID("van_id"),
        TAX_ID("taxId"),
        DEVICE_ID("deviceId"),
        TARGET("target"),
        AUTHENTICATOR("authenticator"),

        MAP_TITLE("title"),
        MAP_DEPARTURE("source"),
        MAP_DESTINATION("dest"),
        METHOD("method"),
        PARAMETERS("parameters"),
        NAVIGATION_COLOR("navigationColor"),
        CALLBACK_ARGS("callbackArgs"),
        START_DATE("startDate"),
        END_DATE("endDate"),
        ALARM_COUNT("count"),
        CIPHER_KEY("cipherKey"),
        SUMMARY("summary"),
        DTSTART("dtStart"),
        DTEND("dtEnd"),
        LOCATION("location"),
        DESCRIPTION("description"),
        HTML_STRING("htmlString"),
        WIFI_DISABLE("wifiDisable"),
        PARTNER_DIV("partnerDiv"),
        PARTNER_CODE("partnerCode"),
        PRES_DATA("presData"),
        PRES_HEADER("header"),
        PRES_COUNT("presCount"),
        PRES_VERSION("version"),
        PRES_IS_SELF("isSelf"),
        HEALTH_SCREENING_PARTNER("partner"),
        HEALTH_SCREENING_NAME("name"),
        HEALTH_SCREENING_BIRTHDAY("birthday"),
        HEALTH_SCREENING_PHONE("phone"),
        HEALTH_SCREENING_VERSION("version"),
        SNS_TYPE("snsType"),
        VIEW_BRIGHTNESS("brightness"),
        VIEW_RESTORE("restore"),
        CONNECT("connect"),
        FIDO_ID( "fidoId"),
        FIDO_TYPE("type"),
        FIDO_TARGET("target"),
        BIO_TYPE_ENABLE("enable"),
        BIO_TYPE_DISABLE("disable"),
        SHOW_CHATBOT_BUTTON("enable"),
        SPEECH_TEXT("text"),
        SPEAKER_KINDS("speaker"),
        SPEECH_SPEED("speed"),
        SPEECH_STOP_FLAG("stop"),

        FAX_PROVIDER("faxProvider"),

        FILE_PATH("filePath"),
        FILE_NAME("fileName"),
        FILE_POU("filePou"),
        TO_NUMBER("toNumber"),
        CUSTOMER_CODE("customerCode"),
        NOT_SHOW_AD("notShowAd"), // 광고 안보기
        NOT_STORE_AFTER_SENT("notStoreAfterSent"),
        CI("CI");

        private final String value;

        BridgeKey(String value) {
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Kind of message; fromString works like BridgeCommand.fromString, returning null for null or
     * an unknown string such as "Error".
     */
    public enum MessageType {
        ERROR("error"),
        COMMAND("command");

        private final String value;

        MessageType(String value) {
            this.value = value;
        }

        public static MessageType fromString(String value) {
            for (MessageType v : MessageType.values()) {
                if (v.toString().equals(value)) {
                    return v;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    public enum KonChannel {
        KON("KON");

        private String value;

        KonChannel(String value) {
            this.value = value;
        }

        /**
         * Returns null early for null input, then compares through getValue, which holds the same
         * string that toString returns, so fromString("KON") gives KON and any other string gives
         * null.
         */
        public static KonChannel fromString(String value) {
            if (value == null) {
                return null;
            }

            for (KonChannel v : KonChannel.values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }

            return null;
        }

        public String getValue() {
            return value;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Two service kinds keyed by lower-case strings; lookup is exact, so "Management" does not
     * match.
     */
    public enum ServiceType {
        MANAGEMENT("management"),
        CERTIFICATION("certification");

        private String value;

        ServiceType(String value) {
            this.value = value;
        }

        /**
         * Same pattern as KonChannel.fromString: a null check first, then an exact, case-sensitive
         * comparison against each value.
         */
        public static ServiceType fromString(String value) {
            if (value == null) {
                return null;
            }

            for (ServiceType v : ServiceType.values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }

            return null;
        }

        public String getValue() {
            return value;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Starts true; setEnabled and isEnabled share this one flag for the whole process.
     */
    private static boolean enabled = true;

    /**
     * Each of the style getters returns the same instance on every call, because the fields are
     * assigned once when the class loads.
     */
    public static OverlayStyle getOverlayStyle() {
        return overlayStyle;
    }

    public static ButtonStyle getTitleStyle() {
        return titleStyle;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static TextStyle getPrimaryStyle() {
        return primaryStyle;
    }

    public static ButtonStyle getHeaderStyle() {
        return headerStyle;
    }

    /**
     * Builds a new TextStyle on every call from the current mode, stores it in menuStyle and
     * returns it. A style returned earlier keeps the mode it was built with, and if setMode has
     * never been called, mode is the int default 0.
     */
    public static TextStyle createMenuStyle() {
        return menuStyle = new TextStyle(mode, Color.WHITE, Color.WHITE, 18);
    }

    private static TextStyle menuStyle;

    /**
     * Read only by createMenuStyle, so changing it through setMode has no effect until the next
     * createMenuStyle call.
     */
    private static int mode;
    public static boolean isEnabled() {
        return enabled;
    }

    private static Map<String, Object> paramMap = new HashMap<String, Object>();

    private static String defaultText = "UNKNOWN";

    /**
     * Initialised in textual order during class loading; the getters above can be called before
     * this line in the source because static initialisation finishes before any static method
     * runs.
     */
    private static TextStyle primaryStyle = new TextStyle(0xff666666, 0xff1f1f1f, Color.WHITE, 18);
    private static ButtonStyle headerStyle = new ButtonStyle(Color.BLACK, 0xf4511e, 0x42000000, 20, false);
    private static ButtonStyle titleStyle = new ButtonStyle(Color.BLACK, 0xf4511e, 0x42000000, 18, true);

    private static OverlayStyle overlayStyle = new OverlayStyle(0x55000000, Color.WHITE);

    /**
     * Default of three retries; setRetryCount accepts any int, including zero or a negative value.
     */
    private static int retryCount = 3;

    /**
     * Default code returned by getCurrentCode until setCurrentCode replaces it; the replacement
     * may be null.
     */
    private static String currentCode = "AAAAA";

    public static String getCurrentCode() {
        return currentCode;
    }

    public static void setCurrentCode(String code) {
        currentCode = code;
    }

    public static void setMode(int mode) {
        AppSettings.mode = mode;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverURL) {
        serverUrl = serverURL;
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Maps each distribution kind to an upper-case string through getValue. Unlike most enums
     * here, it has no reverse lookup and does not override toString, so toString gives the
     * constant name (for example "APPSTORE"), not "APP_STORE".
     */
    public enum DistributionType {
        APPSTORE("APP_STORE"),
        INHOUSE("IN_HOUSE");

        private String value;

        DistributionType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }
}
