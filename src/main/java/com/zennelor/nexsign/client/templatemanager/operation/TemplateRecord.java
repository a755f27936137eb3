/*
 * Plain record of one template entry, filled field by field from JSON by
 * TemplateRecordList.fromJson.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

final class TemplateRecord {
    String appId;
    String keyId;
    String userName;
    String templateId;
    String verificationType;
}
