/*
 * Unlike SQLCipher, the file is never encrypted, and the key's hash sits in an ordinary table any
 * reader can query.
 */
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.SQLException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper: hands on to android.database.sqlite.SQLiteOpenHelper
 * and keeps the key the database was created with (its SHA-256, in the table sqlcipher_key).
 * Opening it with another key throws SQLException("file is not a database"), as SQLCipher does.
 */
public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        String hash = hash(password);
        // Each call opens a new connection through a new framework helper, whereas SQLCipher's
        // helper returns its cached open database.
        android.database.sqlite.SQLiteOpenHelper helper =
                new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // No key is applied between preKey and postKey here.
                if (hook != null) hook.preKey(new SQLiteDatabase(db));
                db.execSQL("CREATE TABLE IF NOT EXISTS sqlcipher_key (hash TEXT)");
                try (android.database.Cursor kept = db.rawQuery("SELECT hash FROM sqlcipher_key", null)) {
                    if (!kept.moveToFirst()) {
                        db.execSQL("INSERT INTO sqlcipher_key (hash) VALUES (?)", new Object[]{hash});
                    } else if (!hash.equals(kept.getString(0))) {
                        throw new SQLException("file is not a database");
                    }
                }
                if (hook != null) hook.postKey(new SQLiteDatabase(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
