/*
 * Value object for one template row: its identity fields are public and final, while the lockout
 * timestamp and retry counts are private and read only through getters.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

/**
 * One row of TMPLT_INFO: a biometric template of a user of an app, with its lockout state.
 */
public class TemplateInfo {
    public final String templateId;
    public final String appId;
    public final String keyId;
    public final String userName;
    public final int userVerificationType;
    public final boolean deleted;
    /**
     * These lockout figures are set once in the constructor and cannot be changed by callers
     * afterwards.
     */
    private final long lockOutTimeStamp;
    private final int maxRetryCount;
    private final int currentRetryCount;

    /**
     * The arguments are not in field order: deleted comes last, after the three lockout values, so
     * positional callers must follow this signature rather than the field list.
     */
    public TemplateInfo(String templateId, String appId, String keyId, String userName,
                        int userVerificationType, long lockOutTimeStamp, int maxRetryCount,
                        int currentRetryCount, boolean deleted) {
        this.templateId = templateId;
        this.appId = appId;
        this.keyId = keyId;
        this.userName = userName;
        this.userVerificationType = userVerificationType;
        this.lockOutTimeStamp = lockOutTimeStamp;
        this.maxRetryCount = maxRetryCount;
        this.currentRetryCount = currentRetryCount;
        this.deleted = deleted;
    }

    public long getLockOutTimeStamp() {
        return lockOutTimeStamp;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getCurrentRetryCount() {
        return currentRetryCount;
    }
}
