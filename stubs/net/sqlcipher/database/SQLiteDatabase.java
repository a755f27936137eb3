package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (SQLCipher's AAR holds only Android native libraries,
 * which this host can't load): hands each call on to android.database.sqlite.SQLiteDatabase. The
 * key is checked when the database is opened (SQLiteOpenHelper); the file itself is not encrypted.
 */
public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** There is no native library to load here. */
    public static void loadLibs(Context context) {
    }

    /** Plain SQLite ignores SQLCipher's own PRAGMAs. */
    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return new Rows(db.rawQuery(sql, args));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    private static class Rows extends CursorWrapper implements Cursor {
        Rows(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
