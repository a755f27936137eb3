/*
 * Holds the parameters of one UMA operation, either built directly from values or parsed from an
 * encrypted string. The parsing constructor derives two keys and an IV from the device serial
 * through TimeBasedOneTimePasswordUtil and decrypts the payload with CryptoUtil.decodeAES into
 * name/value pairs. It then checks a separately encrypted signature over those pairs and only
 * after that copies them into fields. Operation, tenant, app, user, service, authenticators,
 * client, tx data and tc type are fixed after construction. The other fields stay writable through
 * setters.
 */
package com.zennelor.nexsign.client.uma.devkit;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;
import com.zennelor.nexsign.client.uma.sdk.util.TimeBasedOneTimePasswordUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.common.base.Splitter;

public class UmaParameters implements Serializable {
    private final String operation;
    private final String tenant;
    private final String app;
    private final String userId;
    private String deviceId;
    private final String serviceId;
    /**
     * Parsed from a "+"-separated value; the getter hands out this list itself, so changes made by
     * callers show up here.
     */
    private final ArrayList<String> targetAuthenticators;
    private final String clientId;
    private String authorizationCode;
    private String passBizType;
    private final String txData;
    private final String tcType;
    private String otpId;
    private String transactionIdHash;
    /**
     * The parsing constructor fills this with String-to-String pairs, but the setter accepts any
     * raw Map.
     */
    private Map httpHeaderValues;
    private boolean isSharedDeviceOp;
    private Map<String, String> extension;
    private String systemTypeCode;

    /**
     * str is the encrypted payload; context is not read. Any parse or signature failure is thrown
     * out of the constructor, so a half-filled instance is never returned.
     */
    public UmaParameters(String str, Context context) {
        // Keys are derived from the device serial: first half, second half and the whole serial.
        String msg = Build.SERIAL;
        int nb = msg.length();
        // For an odd length the second half gets the extra character: a length of 7 gives nb2 = 3,
        // so the substrings cover 0..3 and 3..7.
        int nb2 = nb >> 1;
        String key = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(msg.substring(0, nb2));
        String key2 = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(msg.substring(nb2, nb));
        String iv = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(msg);
        // The decrypted payload is a query-style "name=value&name=value" string.
        String[] split = decryptPayload(key + key, str, iv + iv).split("&");
        Map map = new HashMap();
        for (String entry : split) {
            // Splitting at the first "=" keeps any later "=" inside the value. An entry with no
            // "=" gives -1, and substring then throws. A repeated name keeps its last value, and a
            // value can never contain "&".
            int idx = entry.indexOf("=");
            map.put(entry.substring(0, idx), entry.substring(idx + 1));
        }
        // Verification runs on the raw map before getNonEmptyValue normalizes anything, so the
        // signed text sees empty and literal "null" values exactly as they were sent.
        if (!verifySignature(map, key2 + key2, iv + iv)) {
            throw new IllegalStateException("signature error");
        }
        // Operation through serviceId, and clientId below, keep the raw value, so an empty string
        // stays empty here, unlike the fields read through getNonEmptyValue.
        operation = (String) map.get("operation");
        tenant = (String) map.get("tenant");
        app = (String) map.get("app");
        userId = (String) map.get("username");
        deviceId = (String) map.get("deviceId");
        serviceId = (String) map.get("serviceId");
        tcType = getNonEmptyValue(map, "tcType");
        // authenticators is required, because a missing value throws NullPointerException on
        // split. The "+" is escaped because split takes a regex. "a+b" becomes [a, b], and
        // trailing empty parts such as in "a+" are dropped.
        String[] targetArray = ((String) map.get("authenticators")).split("\\+");
        targetAuthenticators = new ArrayList<>(Arrays.asList(targetArray));
        clientId = (String) map.get("clientId");
        authorizationCode = getNonEmptyValue(map, "authorizationCode");
        passBizType = getNonEmptyValue(map, "passBizType");
        txData = getNonEmptyValue(map, "txData");
        otpId = getNonEmptyValue(map, "otpId");
        transactionIdHash = getNonEmptyValue(map, "transactionIdHash");

        // Header values arrive URL-safe Base64 encoded as "name_value|name_value".
        String httpHeaderValuesStr = getNonEmptyValue(map, "httpHeaderValues");
        if (httpHeaderValuesStr != null) {
            // Guava's map splitter throws IllegalArgumentException when an entry does not split
            // into exactly one name and one value on "_", or when a header name repeats. Its map
            // is unmodifiable, so it is copied into a HashMap. When the value is absent the field
            // stays null.
            httpHeaderValues = new HashMap<String, String>(Splitter
                    .on("|").withKeyValueSeparator("_")
                    .split(new String(Base64.decode(httpHeaderValuesStr, 8))));
        }
    }

    /**
     * Builds parameters with no decryption or signature check. Authorization code, OTP ID,
     * transaction hash and header map start null, and auths is stored as given.
     */
    public UmaParameters(String op, String tenant, String app, String user, String deviceId,
                  String service, ArrayList<String> auths, String client, String bizType, String txData,
                  String tcType) {
        this.operation = op;
        this.tenant = tenant;
        this.app = app;
        this.userId = user;
        this.deviceId = deviceId;
        this.serviceId = service;
        this.targetAuthenticators = auths;
        this.clientId = client;
        this.passBizType = bizType;
        this.txData = txData;
        this.tcType = tcType;
    }

    public String getApp() {
        return this.app;
    }

    public String getAuthorizationCode() {
        return this.authorizationCode;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Map<String, String> getExtension() {
        return this.extension;
    }

    public Map getHttpHeaderValues() {
        return this.httpHeaderValues;
    }

    public String getOperation() {
        return this.operation;
    }

    public String getOtpId() {
        return this.otpId;
    }

    public String getPassBizType() {
        return this.passBizType;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getSystemTypeCode() {
        return this.systemTypeCode;
    }

    public ArrayList<String> getTargetAuthenticators() {
        return this.targetAuthenticators;
    }

    public String getTcType() {
        return this.tcType;
    }

    public String getTenant() {
        return this.tenant;
    }

    public String getTransactionIdHash() {
        return this.transactionIdHash;
    }

    public String getTxData() {
        return this.txData;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isSharedDeviceOp() {
        return this.isSharedDeviceOp;
    }

    public void setAuthorizationCode(String code) {
        this.authorizationCode = code;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public void setHttpHeaderValues(Map httpHeaderValues) {
        this.httpHeaderValues = httpHeaderValues;
    }

    /**
     * Stores the OTP ID only when operation is "21" and reports whether it did. For any other
     * operation the field keeps its value and false is returned.
     */
    public boolean setOtpId(String otpId) {
        if ("21".equals(this.operation)) {
            this.otpId = otpId;
            return true;
        }
        return false;
    }

    public void setPassBizType(String passbizType) {
        this.passBizType = passbizType;
    }

    public void setSharedDeviceOp(boolean isShead) {
        this.isSharedDeviceOp = isShead;
    }

    public void setSystemTypeCode(String systemType) {
        this.systemTypeCode = systemType;
    }

    public void setTransactionIdHash(String transactionIdHash) {
        this.transactionIdHash = transactionIdHash;
    }

    /**
     * Argument order is key, ciphertext, IV, the same order verifySignature passes to
     * CryptoUtil.decodeAES.
     */
    private String decryptPayload(String str, String str2, String str3) {
        return CryptoUtil.decodeAES(str, str2, str3);
    }

    // Returns null for missing, empty or literal "null" values.
    private String getNonEmptyValue(Map<String, String> map, String str) {
        String str2 = (String) map.get(str);
        if(str2 == null || str2.isEmpty() || str2.equalsIgnoreCase("null")) {
            str2 = null;
        }
        return str2;
    }

    // The decrypted signature must equal all parameters joined by "|".
    private boolean verifySignature(Map<String, String> map, String str, String str2) {
        String decodeAES = CryptoUtil.decodeAES(str, (String) map.get("signature"), str2);
        // StringBuilder.append writes "null" for a null String, so an absent parameter and a
        // literal "null" give the same text. For example, with only operation=op and tenant=t
        // present, the result is "op|t|null|null|…" with fifteen fields in this fixed order.
        StringBuilder sb = new StringBuilder();
        sb.append((String) map.get("operation"));
        sb.append("|");
        sb.append((String) map.get("tenant"));
        sb.append("|");
        sb.append((String) map.get("app"));
        sb.append("|");
        sb.append((String) map.get("serviceId"));
        sb.append("|");
        sb.append((String) map.get("authenticators"));
        sb.append("|");
        sb.append((String) map.get("clientId"));
        sb.append("|");
        sb.append((String) map.get("authorizationCode"));
        sb.append("|");
        sb.append((String) map.get("deviceId"));
        sb.append("|");
        sb.append((String) map.get("username"));
        sb.append("|");
        sb.append((String) map.get("txData"));
        sb.append("|");
        sb.append((String) map.get("tcType"));
        sb.append("|");
        sb.append((String) map.get("otpId"));
        sb.append("|");
        sb.append((String) map.get("transactionIdHash"));
        sb.append("|");
        sb.append((String) map.get("httpHeaderValues"));
        sb.append("|");
        sb.append((String) map.get("passBizType"));
        // Any difference in a value or in field order makes this false, and the constructor then
        // throws. A null result from decodeAES also compares unequal.
        return sb.toString().equals(decodeAES);
    }
}
