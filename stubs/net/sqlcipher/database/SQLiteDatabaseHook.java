package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteDatabaseHook: statements run just before and just after the key
 * is applied (see SQLiteOpenHelper).
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
