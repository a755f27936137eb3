package com.zennelor.nexsign.client.biometrics.sensory.util;

/**
 * Stand-in for the optional Sensory biometrics module (not in this tree): the record of one
 * enrolled template (owner app and user, its key, the template file's id, the biometric type).
 */
public class TemplateInfo {
    final String appId;
    final String userId;
    final String key;
    final String templateId;
    String type;

    public TemplateInfo(String appId, String userId, String key, String templateId) {
        this.appId = appId;
        this.userId = userId;
        this.key = key;
        this.templateId = templateId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
