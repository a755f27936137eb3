package com.zennelor.nexsign.client.uma.sdk.builder;

import static com.zennelor.nexsign.client.uma.sdk.common.UMAConstants.DELIMITER;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;
import com.zennelor.nexsign.client.uma.sdk.util.TimeBasedOneTimePasswordUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.common.base.Joiner;

public final class UmaUriBuilder {
    private String operation;
    private String tenant;
    private String app;
    private String userId;
    private String serviceId;
    /**
     * Holds the caller's list itself, not a copy, so changes made to that list after
     * setAuthenticators still appear in the next build().
     */
    private List<String> authenticators;
    private String clientId;
    private String authorizationCode;
    private String deviceId;
    private String transactionIdHash;
    private String txData;
    private String tcType;
    private final Context context;
    private String otpId;
    private String httpHeaderValues;
    private String passBizType;

    private UmaUriBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the text that gets signed from every field in a fixed order, separated by '|', with
     * null fields becoming the text "null". The order differs from the query in build(): username
     * follows deviceId here and passBizType comes last. Reordering changes the signature.
     */
    private String joinFields() {
        return operation + DELIMITER +
                tenant + DELIMITER +
                app + DELIMITER +
                serviceId + DELIMITER +
                joinAuthenticators(authenticators) + DELIMITER +
                clientId + DELIMITER +
                authorizationCode + DELIMITER +
                deviceId + DELIMITER +
                userId + DELIMITER +
                txData + DELIMITER +
                tcType + DELIMITER +
                otpId + DELIMITER +
                transactionIdHash + DELIMITER +
                httpHeaderValues + DELIMITER +
                passBizType;
    }

    /**
     * Joins the names with '+' and no trailing separator, for example [uaf-fingerprint, uaf-face]
     * gives uaf-fingerprint+uaf-face. A null list and an empty list both give an empty string
     * rather than "null".
     */
    private String joinAuthenticators(List<String> authenticators) {
        if (authenticators == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        Iterator<String> iterator = authenticators.iterator();

        if (iterator.hasNext()) {
            sb.append(iterator.next());
        }

        while (iterator.hasNext()) {
            sb.append('+').append(iterator.next());
        }

        return sb.toString();
    }

    public static UmaUriBuilder getInstance(Context context) {
        return new UmaUriBuilder(context);
    }

    public String build() {
        String operation = this.operation;
        String tenant = this.tenant;
        String app = this.app;
        String serviceId = this.serviceId;
        String username = this.userId;
        String authenticators = joinAuthenticators(this.authenticators);
        String clientId = this.clientId;
        String authorizationCode = this.authorizationCode;
        String deviceId = this.deviceId;
        String passBizType = this.passBizType;
        String txData = this.txData;
        String tcType = this.tcType;
        String otpId = this.otpId;
        String transactionIdHash = this.transactionIdHash;
        String httpHeaderValues = this.httpHeaderValues;

        // Splits the serial at half its length, rounded down. For an 11-character serial, length
        // >> 1 is 5, so front holds characters 0 to 4 and end holds characters 5 to 10. On odd
        // lengths, end gets the extra character.
        String serial = Build.SERIAL;
        String front = serial.substring(0, serial.length() >> 1);
        String end = serial.substring(serial.length() >> 1, serial.length());

        String frontOtpKey = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(front);
        String endOtpKey = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(end);
        String serialOtpKey =
                TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(serial);

        // Each key and the initialization vector is an OTP string repeated twice. The signature
        // uses the end-half key, the outer encryption uses the front-half key, and both share the
        // full-serial vector.
        String messageKey = frontOtpKey + frontOtpKey;
        String signatureKey = endOtpKey + endOtpKey;
        String initVector = serialOtpKey + serialOtpKey;

        // joinFields() reads the fields directly instead of the local copies, but the values are
        // the same, so the signature covers exactly what goes into the query.
        String signature = CryptoUtil.encodeAES(signatureKey, joinFields(), initVector);

        // Null fields are written as "null", as in joinFields(). Each parameter name matches an
        // OPERATION_KEY_* constant followed by '='.
        String rawUri = "operation=" + operation + "&" +
                "tenant=" + tenant + "&" +
                "app=" + app + "&" +
                "serviceId=" + serviceId + "&" +
                "username=" + username + "&" +
                "authenticators=" + authenticators + "&" +
                "clientId=" + clientId + "&" +
                "authorizationCode=" + authorizationCode + "&" +
                "deviceId=" + deviceId + "&" +
                "passBizType=" + passBizType + "&" +
                "txData=" + txData + "&" +
                "tcType=" + tcType + "&" +
                "otpId=" + otpId + "&" +
                "transactionIdHash=" + transactionIdHash + "&" +
                "httpHeaderValues=" + httpHeaderValues + "&" +
                "signature=" + signature;

        return "uma://operation?" + CryptoUtil.encodeAES(messageKey, rawUri, initVector);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTransactionIdHash() {
        return transactionIdHash;
    }

    public UmaUriBuilder setApp(String app) {
        this.app = app;
        return this;
    }

    public UmaUriBuilder setAuthenticators(List<String> authenticators) {
        this.authenticators = authenticators;
        return this;
    }

    public UmaUriBuilder setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
        return this;
    }

    public UmaUriBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public UmaUriBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Joins the map entries as key_value pairs separated by '|' in the map's iteration order, so
     * {a=1, b=2} gives a_1|b_2. The bytes, in the platform default charset, are then encoded as
     * URL-safe Base64. Guava's Joiner throws NullPointerException for a null map, key or value.
     */
    public UmaUriBuilder setHttpHeaderValues(Map jsonObject) {
        String join = Joiner.on(DELIMITER).withKeyValueSeparator("_").join(jsonObject);
        this.httpHeaderValues = Base64.encodeToString(join.getBytes(), Base64.URL_SAFE);
        return this;
    }

    public UmaUriBuilder setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public UmaUriBuilder setOtpId(String otpId) {
        this.otpId = otpId;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained and must be called as its
     * own statement before build().
     */
    public void setPassBizType(String passBizType) {
        this.passBizType = passBizType;
    }

    public UmaUriBuilder setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public UmaUriBuilder setTcType(String tcType) {
        this.tcType = tcType;
        return this;
    }

    public UmaUriBuilder setTenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public UmaUriBuilder setTransactionIdHash(String transactionIdHash) {
        this.transactionIdHash = transactionIdHash;
        return this;
    }

    public UmaUriBuilder setTxData(String txData) {
        this.txData = txData;
        return this;
    }

    public UmaUriBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
