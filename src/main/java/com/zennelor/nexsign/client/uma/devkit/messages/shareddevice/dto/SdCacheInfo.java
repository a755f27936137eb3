/*
 * Serializable record of an app id, a user id and an expiry time, set once in the constructor; no
 * setters exist.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto;

import java.io.Serializable;

public class SdCacheInfo implements Serializable {
    private String templateInfoAppId;
    private String templateInfoUserId;
    /**
     * Stored as given; nothing here compares it with the current time.
     */
    private long expiredTime;

    public SdCacheInfo(String templateInfoAppId, String templateInfoUserId, long expiredTime) {
        this.templateInfoAppId = templateInfoAppId;
        this.templateInfoUserId = templateInfoUserId;
        this.expiredTime = expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getTemplateInfoAppId() {
        return templateInfoAppId;
    }

    public String getTemplateInfoUserId() {
        return templateInfoUserId;
    }
}
