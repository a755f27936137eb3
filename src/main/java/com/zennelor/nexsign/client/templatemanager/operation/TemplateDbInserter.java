/*
 * Opens a fresh TemplateDbHelper for one insert and passes every column value through unchanged.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.Context;

final class TemplateDbInserter {

    static boolean insert(Context context, String templateId, String appId, String keyId,
                          String userName, int userVerificationType, long lockOutTimeStamp,
                          int maxRetryCount, int currentRetryCount, boolean deleted) {
        TemplateDbHelper dbHelper = new TemplateDbHelper(context);
        return dbHelper.insertTemplate(templateId, appId, keyId, userName, userVerificationType,
                lockOutTimeStamp, maxRetryCount, currentRetryCount, deleted);
    }
}
