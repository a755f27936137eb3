/*
 * Stores authenticator key registrations in a local SQLite file and reads them back. onCreate
 * builds a registration table (authenticator index, caller id, app id, key id, timestamp) and a
 * one-column token table. getKeyIds lists the key ids registered for an authenticator index and
 * app id, and getTimestamps looks up one timestamp for each key id. Each read method opens its own
 * readable handle and closes it before returning.
 */
package com.zennelor.nexsign.client.uaf.asm.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AsmDatabase extends SQLiteOpenHelper {
    private static final String TAG = "a";
    public final String databasePath;

    public AsmDatabase(Context context) {
        super(context, "asmdb.db", null, 1);
        // Built from the same file name passed to super, so it names the file this helper opens.
        databasePath = context.getDatabasePath("asmdb.db").getPath();
    }

    public final List<String> getKeyIds(int i, String str) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase == null) {
            return null;
        }
        List<String> arrayList = new ArrayList<>();
        // Passing null columns returns every column in table order, so column indexes count from
        // id at 0.
        Cursor query = readableDatabase.query("ASMDB", null, "AUTHENTICATOR_INDEX = ? AND APP_ID = ?", new String[]{String.valueOf(i), str}, null, null, null, null);
        query.moveToFirst();
        for (int i2 = 0; i2 < query.getCount(); i2++) {
            // column 4 is KEY_ID
            arrayList.add(query.getString(4));
            query.moveToNext();
        }
        query.close();
        readableDatabase.close();
        return arrayList;
    }

    public final long[] getTimestamps(int i, List<String> list) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase == null) {
            return null;
        }
        // A key id with no matching row leaves its slot at 0, which keeps the results aligned with
        // the input list.
        long[] jArr = new long[list.size()];
        for (int i2 = 0; i2 < list.size(); i2++) {
            // Every '=' is removed before matching, so a caller's "abc==" is looked up as KEY_ID
            // "abc".
            Cursor query = readableDatabase.query("ASMDB", null, "AUTHENTICATOR_INDEX = ? AND KEY_ID = ?", new String[]{String.valueOf(i), list.get(i2).replaceAll("=", "")}, null, null, null, null);
            if (query.getCount() != 0) {
                query.moveToFirst();
                // column 5 is TIMESTAMP
                jArr[i2] = query.getLong(5);
            }
            query.close();
        }
        readableDatabase.close();
        return jArr;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "ASMDB" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, AUTHENTICATOR_INDEX INTEGER, CALLER_ID TEXT, APP_ID TEXT, KEY_ID TEXT, TIMESTAMP REAL)");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TokenDB" + " (TOKEN TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }
}
