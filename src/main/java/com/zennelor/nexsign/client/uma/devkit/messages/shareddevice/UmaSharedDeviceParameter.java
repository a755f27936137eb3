/*
 * Serializable parameter object for one shared-device operation. Operation, tenant, app, client
 * id, device id and biometric type are fixed by the constructor. User id, HTTP header values,
 * authorization code, tc type, transaction data and target authenticators are set afterwards and
 * stay null until then. Setters store the caller's map and list as given and getters hand the same
 * ones back, so later changes on either side show through.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.shareddevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class UmaSharedDeviceParameter implements Serializable {
    private final String operation;
    private final String tenant;
    private final String app;
    private final String clientId;
    private final String deviceId;
    private final String bioType;
    private String userId;
    /**
     * Raw Map, so key and value types are not checked; serializing this object needs every entry
     * to be serializable.
     */
    private Map httpHeaderValues;
    private String authorizationCode;
    private String tcType;
    private String txData;
    /**
     * A concrete ArrayList, which is itself serializable.
     */
    private ArrayList<String> targetAuthenticators;
    private Map<String, String> extension;

    /**
     * No argument is checked, so any of the fixed values may be null.
     */
    public UmaSharedDeviceParameter(String operation, String tenant, String app, String clientId,
                                    String deviceId, String bioType) {
        this.operation = operation;
        this.tenant = tenant;
        this.app = app;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.bioType = bioType;
    }

    public String getApp() {
        return app;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getBioType() {
        return bioType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map getHttpHeaderValues() {
        return httpHeaderValues;
    }

    public String getOperation() {
        return operation;
    }

    public ArrayList<String> getTargetAuthenticators() {
        return targetAuthenticators;
    }

    public String getTcType() {
        return tcType;
    }

    public String getTenant() {
        return tenant;
    }

    public String getTxData() {
        return txData;
    }

    public String getUserId() {
        return userId;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setHttpHeaderValues(Map httpHeaderValues) {
        this.httpHeaderValues = httpHeaderValues;
    }

    public void setTargetAuthenticators(ArrayList<String> targetAuthenticators) {
        this.targetAuthenticators = targetAuthenticators;
    }

    public void setTcType(String tcType) {
        this.tcType = tcType;
    }

    public void setTxData(String txData) {
        this.txData = txData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
