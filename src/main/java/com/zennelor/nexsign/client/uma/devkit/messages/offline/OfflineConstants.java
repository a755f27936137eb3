/*
 * String constants for offline authentication: key names for the app id, key id, registration
 * assertion, user verification, template list, public key and its algorithm, enable flag,
 * fingerprint hash, key deletion, seed and logs.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline;

public final class OfflineConstants {
    public static final String OFFLINE_APPID = "uafAppId";
    public static final String OFFLINE_KEYID = "uafKeyId";
    public static final String OFFLINE_REG_ASSERTION = "regAssertion";
    public static final String OFFLINE_USER_VERIFICATION = "uafUsrVrfCd";
    public static final String OFFLINE_TEMPLATE_INFO_LIST = "uafRegInfo";
    public static final String OFFLINE_PUBKEY = "offlinePubKey";
    public static final String OFFLINE_PUBKEY_ALG = "keyAlg";
    public static final String OFFLINE_AUTHENTICATION_ENABLED = "offlineAuthenticationEnabled";
    /**
     * Unlike its neighbours this holds a value rather than a key name, kept as a decimal string.
     */
    public static final String OFFLINE_PUBKEY_ENCODING_TYPE_ECC_X962_DER = "257";
    public static final String OFFLINE_FINGERPRINT_HASH = "fingerprint-hash";
    public static final String OFFLINE_DELETE_KEY = "deleteOfflineKey";
    public static final String OFFLINE_SEED = "offlineSeed";
    public static final String OFFLINE_LOGS = "offlineLogs";
}
