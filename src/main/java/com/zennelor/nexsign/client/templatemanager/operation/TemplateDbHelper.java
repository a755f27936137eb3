/*
 * Owns the SQLite file "authenticator.db" with one table, TMPLT_INFO, keyed by template id. The
 * table's column order fixes the cursor indexes 0 to 8 read here and in TemplateInfoManager.
 * Lookups match only rows whose DEL_YN is "N", because rows are never removed but marked "Y". Each
 * call opens its own database handle and closes it afterwards.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TemplateDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "c";
    /**
     * Absolute path of the database file; TemplateInfoManager.deleteTemplateInfo checks it before
     * opening, so a missing file is not created.
     */
    final String dbPath;


    TemplateDbHelper(Context context) {
        super(context, "authenticator.db", null, 1);
        dbPath = context.getDatabasePath("authenticator.db").getPath();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Column order here is the index order used by every cursor read: 0 TMPLT_ID up to 8
        // DEL_YN. LCK_OUT_TIME is text holding a long.
        db.execSQL("CREATE TABLE IF NOT EXISTS TMPLT_INFO (" +
                "TMPLT_ID VARCHAR(36) NOT NULL, " +
                "APP_ID VARCHAR(36) NOT NULL, " +
                "KEY_ID VARCHAR(36), " +
                "USR_NAME VARCHAR(36) NOT NULL, " +
                "USR_VRFCTN int(10) NOT NULL," +
                "LCK_OUT_TIME VARCHAR(20),"+
                "MAX_RETRY_CNT int (2),"+
                "CRRNT_RETRY_CNT int(2), "+
                "DEL_YN char(1) NOT NULL, " +
                "PRIMARY KEY (TMPLT_ID))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the last matching active row, or null when none matches. The verification type is
     * compared as text, e.g. 2 becomes "2".
     */
    final TemplateInfo findTemplate(String appId, String userName, int userVerificationType) {
        TemplateInfo info = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] args = new String[4];
        args[0] = appId;
        args[1] = userName;
        args[2] = String.valueOf(userVerificationType);
        args[3] = "N";

        if (db != null) {
            Cursor c = db.query("TMPLT_INFO", null, "APP_ID = ? AND USR_NAME = ? AND USR_VRFCTN = ? AND DEL_YN = ?", args, null, null, null, null);

            if (c.getCount() == 0) {
                return null;
            }

            c.moveToLast();
            // The query only admits DEL_YN = "N", so deleted is false here.
            boolean deleted = c.getString(8).equals("Y") ? true : false;
            // getLong(5) reads the lock-out text as a number, e.g. "0" gives 0L.
            info = new TemplateInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getLong(5), c.getInt(6), c.getInt(7), deleted);

            c.close();
            db.close();
        }

        return info;
    }

    /**
     * Writes one row and reports success. SQLiteDatabase.insert returns -1 on failure, such as a
     * duplicate TMPLT_ID.
     */
    final boolean insertTemplate(String templateId, String appId, String keyId,
                                  String userName, int userVerificationType, long lockOutTimeStamp,
                                  int maxRetryCount, int currentRetryCount, boolean deleted) {
        long ret = -1;
        SQLiteDatabase db = getWritableDatabase();

        if (db != null) {
            ContentValues values = new ContentValues();

            values.put("TMPLT_ID", templateId);
            values.put("APP_ID", appId);
            values.put("KEY_ID", keyId);
            values.put("USR_NAME", userName);
            values.put("USR_VRFCTN", userVerificationType);
            values.put("LCK_OUT_TIME", String.valueOf(lockOutTimeStamp));
            values.put("MAX_RETRY_CNT", maxRetryCount);
            values.put("CRRNT_RETRY_CNT", currentRetryCount);
            values.put("DEL_YN", deleted? "Y" : "N");

            ret = db.insert("TMPLT_INFO", null, values);
            db.close();
        }

        return ret == -1 ? false : true;
    }
}
