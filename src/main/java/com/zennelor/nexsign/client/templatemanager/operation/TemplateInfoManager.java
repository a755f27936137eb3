/*
 * Static reads and writes on TMPLT_INFO, each opening its own TemplateDbHelper. Rows are matched
 * by app id, user name, key id, template id or verification type, always with DEL_YN = "N". When
 * several rows match, single lookups take the last one. Deletion is a soft delete that sets DEL_YN
 * to "Y", so every later lookup skips that row. New ids come from insertTemplateInfo, and key id
 * and lock-out fields are filled in later by the update methods.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import com.google.common.io.BaseEncoding;

public class TemplateInfoManager {

    private TemplateInfoManager() {
    }

    /**
     * Soft-deletes by setting DEL_YN to "Y". Returns true only when at least one row changed. A
     * missing database file returns false without being created.
     */
    public static boolean deleteTemplateInfo(Context context, String templateId) {
        TemplateDbHelper dbHelper = new TemplateDbHelper(context);
        String[] args = new String[1];
        args[0] = templateId;

        File dbFile = new File(dbHelper.dbPath);
        if (dbFile.exists()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();

                values.put("DEL_YN", "Y");
                long result = db.update("TMPLT_INFO", values, "TMPLT_ID = ?", args);

                db.close();
                if (result != 0) {
                    return true;
                }
            }
        }

        return false;
    }
	
	/**
	 * Returns the key id of the latest active row for the app, user and method. It is null when no
	 * row matches or the key id was never set.
	 */
	public static String getKeyIdforNoKeyId(Context context, String appId, String userName, int verificationMethod) {
        TemplateDbHelper dbHelper = new TemplateDbHelper(context);
        TemplateInfo info = dbHelper.findTemplate(appId, userName, verificationMethod);

		if (info == null) {
			return null;
		}
		
		return info.keyId;
	}

    /**
     * Returns the template id found by TemplateDbHelper.findTemplate, or null when no active row
     * matches.
     */
    public static String getTemplateId(Context context, String appId, String userName, int verificationMethod) {
        TemplateDbHelper dbHelper = new TemplateDbHelper(context);
        TemplateInfo info = dbHelper.findTemplate(appId, userName, verificationMethod);

        if (info == null) {
            return null;
        }
        return info.templateId;
    }


    //for SBA if it just need to know template_id only.
    public static String getTemplateIdOnlyForSBA(Context context, String appId, String userName) {
        TemplateInfo info = null;
        SQLiteDatabase db = new TemplateDbHelper(context).getReadableDatabase();
        String[] args = new String[3];
        args[0] = appId;
        args[1] = userName;
        args[2] = "N";

        if (db != null) {
            // The verification type is left out, so the last active row for the app and user wins,
            // whatever its type.
            Cursor c = db.query("TMPLT_INFO", null, "APP_ID = ? AND USR_NAME = ? AND DEL_YN = ?", args, null, null, null, null);
            if (c.getCount() == 0) {
                return null;
            }

            c.moveToLast();
            boolean deleted = c.getString(8).equals("Y") ? true : false;
            // Long.parseLong reads the lock-out text, which insertTemplate and updateLockOutInfo
            // write with String.valueOf(long).
            info = new TemplateInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), Long.parseLong(c.getString(5)), c.getInt(6), c.getInt(7), deleted);


            c.close();
            db.close();
        }
        if (info == null) {
            return null;
        }
        return info.templateId;
    }

    /**
     * Looks up by key id instead of user name. Returns the last active row's template id, or null.
     */
    public static String getTemplateIdWithKeyId(Context context, String appId, String keyId) {
        TemplateInfo info = null;
        SQLiteDatabase db = new TemplateDbHelper(context).getReadableDatabase();
        String[] args = new String[3];
        args[0] = appId;
        args[1] = keyId;
        args[2] = "N";

        if (db != null) {
            Cursor c = db.query("TMPLT_INFO", null, "APP_ID = ? AND KEY_ID = ? AND DEL_YN = ?", args, null, null, null, null);
            if (c.getCount() == 0) {
                return null;
            }

            c.moveToLast();
            boolean deleted = c.getString(8).equals("Y") ? true : false;
            info = new TemplateInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getLong(5), c.getInt(6), c.getInt(7), deleted);

            c.close();
            db.close();
        }
        if (info == null) {
            return null;
        }
        return info.templateId;
    }

    /**
     * Returns the full active row for the id, or null when the database or row is absent.
     */
    public static TemplateInfo getTemplateInfo(Context c, String templateId) {
        SQLiteDatabase db = new TemplateDbHelper(c).getReadableDatabase();
        if (db == null) {
            return null;
        }

        String[] args = new String[2];
        args[0] = templateId;
        args[1] = "N";


        Cursor cursor = db.query("TMPLT_INFO", null, "TMPLT_ID = ? AND DEL_YN = ?", args, null, null, null, null);

        if (cursor.getCount() == 0) {
            return null;
        }

        TemplateInfo templateInfo = null;
        cursor.moveToLast();
        boolean deleted = cursor.getString(8).equals("Y") ? true : false;
        templateInfo = new TemplateInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), deleted);


        cursor.close();
        db.close();

        return templateInfo;
    }

    /**
     * Returns null, not an empty list, when no active row has the type. Callers such as
     * TemplateManager check for null first.
     */
    public static List<TemplateInfo> getTemplateInfoListWithUserVerificationType(Context c, int userVerificationType) {
        SQLiteDatabase db = new TemplateDbHelper(c).getReadableDatabase();
        if (db == null) {
            return null;
        }

        String[] args = new String[2];
        args[0] = String.valueOf(userVerificationType);
        args[1] = "N";

        Cursor cursor = db.query("TMPLT_INFO", null, "USR_VRFCTN = ? AND DEL_YN = ?", args, null, null, null, null);

        if (cursor.getCount() == 0) {
            return null;
        }

        cursor.moveToFirst();
        List<TemplateInfo> list = new ArrayList<>();
        // The cursor is at the first row and moves forward once per pass, so each row is read
        // exactly once.
        for (int i = 0; i < cursor.getCount(); i++) {
            boolean deleted = cursor.getString(8).equals("Y") ? true : false;
            list.add(new TemplateInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), deleted));
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Draws 32 random bytes and encodes them as unpadded base64url, giving 43 characters. SQLite
     * does not enforce the VARCHAR(36) length. The new row has no key id, lock-out time 0, a
     * maximum of 5 retries and 0 current retries. Returns null if the insert fails.
     */
    public static String insertTemplateInfo(Context context, String appId, String userName, int verificationMethod) {
        // 32 bytes random
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        String templateId = BaseEncoding.base64Url().omitPadding().encode(randomBytes);

        boolean ret = TemplateDbInserter.insert(context, templateId, appId, null, userName, verificationMethod, 0, 5, 0, false);

        if (ret == false) {
            return null;
        }

        return templateId;
    }

    /**
     * Copies every field of templateInfo into a new row. Returns false on insert failure, such as
     * an existing template id.
     */
    public static boolean insertTemplateInfo(Context context, TemplateInfo templateInfo) {

        boolean ret = TemplateDbInserter.insert(context, templateInfo.templateId,
                templateInfo.appId,
                templateInfo.keyId,
                templateInfo.userName,
                templateInfo.userVerificationType,
                templateInfo.getLockOutTimeStamp(),
                templateInfo.getMaxRetryCount(),
                templateInfo.getCurrentRetryCount(),
                templateInfo.deleted);

        if (ret == false) {
            return false;
        }
        return true;
    }

    /**
     * update returns the count of changed rows, never -1. So this returns false only when no
     * database opened, and true even if no active row has the id.
     */
    public static boolean updateKeyId(Context context, String templateId, String keyId) {
        long ret = -1;
        SQLiteDatabase db = new TemplateDbHelper(context).getWritableDatabase();
        if (db != null) {
            String[] args = new String[2];
            args[0] = templateId;
            args[1] = "N";

            ContentValues values = new ContentValues();

            values.put("KEY_ID", keyId);
            ret = db.update("TMPLT_INFO", values, "TMPLT_ID = ? AND DEL_YN = ?", args);
            db.close();
        }

        if (ret == -1) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites the three lock-out columns of the active row. It uses the same return rule as
     * updateKeyId, so a count of zero still yields true.
     */
    public static boolean updateLockOutInfo(Context context, String templateId, long lockOutTimeStamp, int maxRetryCount, int currentRetryCount) {

        long ret = -1;
        SQLiteDatabase db = new TemplateDbHelper(context).getWritableDatabase();
        if (db != null) {
            String[] args = new String[2];
            args[0] = templateId;
            args[1] = "N";

            ContentValues values = new ContentValues();
            values.put("LCK_OUT_TIME", String.valueOf(lockOutTimeStamp));
            values.put("MAX_RETRY_CNT", maxRetryCount);
            values.put("CRRNT_RETRY_CNT", currentRetryCount);
            ret = db.update("TMPLT_INFO", values, "TMPLT_ID = ? AND DEL_YN = ?", args);
            db.close();
        }

        if (ret == -1) {
            return false;
        }
        return true;
    }
}
