/*
 * Serializable holder for push settings, filled through Lombok-generated setters for every field
 * and read through getters, several of which alias one field under different names. Fields with
 * defaults start with them; the rest stay null or false until set.
 */
package common;

import java.io.Serializable;

import app.logging.Logger;
import lombok.Setter;

/**
 * The push settings read from the asset res/Manifest.xml (PushHandler.loadPushConfig); handed to the
 * push service as the "push_config_info" extra.
 */
@Setter
public class PushConfig implements Serializable {

    /**
     * pushType backs getPushType, getApiType and getServiceType alike, so setting it changes all
     * three.
     */
    private String pushType = "UPNS";
    /**
     * Backs getPropertyPushType and getScope.
     */
    private String propertyPushType = "UPNS";
    private String securityIndexes;
    private boolean security;
    private boolean fileLog;
    private boolean allowGuest = true;
    private boolean dataEncryption;
    private String page;
    private String receiverServerUrl;
    private String logServerUrl;
    /**
     * Timeout and restartInterval are kept as strings; parsing them is left to whoever reads them.
     */
    private String timeout;
    private String deviceType = "mobile";
    private String version = "4.0";
    private String customerCode;
    /**
     * Backs both getPolicy and getUserType.
     */
    private String policy = "user";
    private String senderId;
    private boolean useReceivePermission;
    private String agentServiceType = "inapp";
    private String agentApkName;
    private String agentPackageName;
    private String agentClasspath;
    private String restartInterval = "60";
    private String receiveConfirmType = "auto";
    private String appId;

    public String getPushType() {
        return pushType;
    }

    /** The active push type, stored as API_TYPE. */
    public String getApiType() {
        return pushType;
    }

    public String getServiceType() {
        return pushType;
    }

    public String getPropertyPushType() {
        return propertyPushType;
    }

    /** "ALL" when the manifest asks for both FCM and UPNS. */
    public String getScope() {
        return propertyPushType;
    }

    public String getPolicy() {
        return policy;
    }

    public String getUserType() {
        return policy;
    }

    public String getVersion() {
        return version;
    }

    public String getReceiverServerUrl() {
        return receiverServerUrl;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getRestartInterval() {
        return restartInterval;
    }

    /**
     * Same value as getRestartInterval.
     */
    public String getRestartIntervalString() {
        return restartInterval;
    }

    public String getReceiveConfirmType() {
        return receiveConfirmType;
    }

    public String getAgentServiceType() {
        return agentServiceType;
    }

    public String getAgentPackageName() {
        return agentPackageName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDataEncryption() {
        return dataEncryption;
    }

    public boolean isAllowGuest() {
        return allowGuest;
    }

    public boolean isFileLog() {
        return fileLog;
    }

    /** The manifest's <log> flag. */
    public boolean isDebugMode() {
        // Reads the static Logger.debugEnabled set by Logger.setDebuggable, not a field of this
        // object, so the value is not part of the serialized config; isLogEnabled returns the same
        // flag.
        return Logger.debugEnabled;
    }

    public boolean isLogEnabled() {
        return Logger.debugEnabled;
    }

    /** With <use-permission>Y, results go out as ordered broadcasts that need MPUSH_PERMISSION. */
    public boolean isOrderedBroadcast() {
        // Backed by useReceivePermission, which its Lombok setter sets.
        return useReceivePermission;
    }
}
