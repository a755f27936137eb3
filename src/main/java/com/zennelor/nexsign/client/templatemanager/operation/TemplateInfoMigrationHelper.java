/*
 * Moves template records from older storage into TMPLT_INFO. Fingerprint or PIN templates are
 * inserted one at a time, with the template id also used as key id. Sensory templates are read
 * from a JSON list in SecureStorage, inserted by type, and then the storage entry is removed. The
 * should methods decide whether each path runs.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;

public class TemplateInfoMigrationHelper {
    private TemplateInfoMigrationHelper() {
    }

    /**
     * The key includes the current storage type name, so each storage type keeps its own list.
     */
    private static String getTemplateInfoKey() {
        return "templateInfo" + SecureStorageManager.getType().name();
    }

    /**
     * Returns false for a null or empty array; otherwise it returns true and ignores each insert's
     * result. Migrated rows get 0 for lock-out time, maximum retries and current retries.
     */
    private static boolean insertRecords(Context context, TemplateRecord[] recordArr) {
        if (recordArr == null || recordArr.length == 0) {
            return false;
        }
        for (TemplateRecord record : recordArr) {
            TemplateInfoManager.insertTemplateInfo(context, new TemplateInfo(record.templateId,
                    record.appId, record.keyId, record.userName,
                    TemplateUtil.converTypeToUserVerficationType(record.verificationType),
                    0, 0, 0, false));
        }
        return true;

    }

    /**
     * Returns false without inserting when the active row already has this template id. Otherwise
     * it returns the insert result.
     */
    public static boolean migrateToDBForFingerprintOrPIN(Context context, String appId, String userName, int userVerificationType, String templateId) {
        String previousTemplateId = TemplateInfoManager.getTemplateId(context, appId,
                userName, userVerificationType);
        // if previousTemplateId equals to current one then skip insertion DB
        if (previousTemplateId != null && previousTemplateId.equals(templateId)) {
            return false;
        }

        return TemplateInfoManager.insertTemplateInfo(context,
                new TemplateInfo(templateId, appId, templateId, userName, userVerificationType,
                        0, 0, 0, false));
    }

    /**
     * Removing the key after the inserts makes shouldMigrateForSensory return false afterwards.
     * Only records typed "face", "voice" or "faceandvoice" are migrated.
     */
    public static void migrateToDBForSensory(Context context, SecureStorage storage) {
        String jsonString = new String(storage.getData(getTemplateInfoKey().getBytes()));
        TemplateRecordList records = TemplateRecordList.fromJson(jsonString);

        insertRecords(context, records.getRecordsByType("face"));
        insertRecords(context, records.getRecordsByType("voice"));
        insertRecords(context, records.getRecordsByType("faceandvoice"));
        storage.remove(getTemplateInfoKey().getBytes());
    }

    /**
     * True only when no key id was stored and the type is 2 or 4.
     */
    public static boolean shouldMigrateForFingerprintOrPIN(String previousKeyId, int userVerificationType) {
        if ((previousKeyId == null && userVerificationType == 2) ||
                (previousKeyId == null && userVerificationType == 4)) {
            return true;
        }
        return false;
    }

    public static boolean shouldMigrateForSensory(SecureStorage storage) {
        // true while the template info list is still kept in the secure storage
        return storage.isExist(getTemplateInfoKey().getBytes());
    }
}
