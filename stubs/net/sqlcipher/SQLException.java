package net.sqlcipher;

/**
 * Stand-in for SQLCipher's SQLException (SQLCipher's AAR holds only Android native libraries): what
 * opening a database with another key than the one it was created with throws.
 */
public class SQLException extends android.database.SQLException {

    public SQLException(String error) {
        super(error);
    }
}
