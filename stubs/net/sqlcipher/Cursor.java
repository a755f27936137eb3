package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor: the rows of android.database.sqlite, unchanged.
 */
public interface Cursor extends android.database.Cursor {
}
