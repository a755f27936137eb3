package com.zennelor.nexsign.client.uaf.authenticator.tag;

public final class AuthenticatorType {
    /**
     * 1: Authenticator provides only second factor
     */
    public static final short AUTHENTICATOR_TYPE_SECOND_FACTOR = 1;
    /**
     * 2: Authenticator supports Roaming operation
     */
    public static final short AUTHENTICATOR_TYPE_ROAMING = 2;
    /**
     * 4: Authenticator supports private key handles
     */
    public static final short AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE = 4;
    /**
     * 8: Built in UI, enrollment requires verification in advance
     */
    public static final short AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION = 8;
    /**
     * 16: Built in UI, supports "open settings"
     */
    public static final short AUTHENTICATOR_TYPE_BUILT_IN_UI_OPEN_SETTINGS = 16;
    /**
     * 32: Authenticator needs the AppID
     */
    public static final short AUTHENTICATOR_TYPE_NEED_APPID = 32;
    /**
     * 64: Authenticator does not support enrollment
     */
    public static final short AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT = 64;

    /**
     * All seven flags are set, so the combined value is 127.
     */
    private static short sAuthenticatorType =
            AUTHENTICATOR_TYPE_SECOND_FACTOR |
            AUTHENTICATOR_TYPE_ROAMING |
            AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE |
            AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION |
            AUTHENTICATOR_TYPE_BUILT_IN_UI_OPEN_SETTINGS |
            AUTHENTICATOR_TYPE_NEED_APPID |
            AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT;

    private AuthenticatorType() {
        throw new AssertionError();
    }

    /**
     * True if any bit of the argument is one of the flags in sAuthenticatorType, not only when all
     * of them are. A null argument throws on unboxing. Example: 0x81 matches because of bit 1.
     */
    public static boolean contains( Short authenticatorType ) {
        return ( authenticatorType & sAuthenticatorType ) != 0;
    }
}
