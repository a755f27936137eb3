/*
 * Opens an encrypted SQLCipher database and builds its schema from the names in MCareDBConstants.
 * On first creation it builds the health and alarm tables; on an upgrade to version 3 it adds the
 * alarm table. Both constructors load the native SQLCipher libraries after calling the parent
 * constructor. They are package-private, so only classes in this package can create the helper.
 */
package com.melvirio.mcare.framework.db;

import android.content.Context;

import com.melvirio.mcare.framework.db.MCareDBConstants.ALARM;
import com.melvirio.mcare.framework.db.MCareDBConstants.HEALTH;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MCareDBOpenHelper extends SQLiteOpenHelper {

    MCareDBOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);

        // SQLCipher's native libraries must be loaded before any database is opened through this
        // helper.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Also passes a SQLiteDatabaseHook to the parent, which SQLCipher calls before and after
     * keying the database.
     */
    MCareDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        super(context, name, factory, version, hook);

        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file is new; both tables are created here, so fresh installs
        // at the current version never go through onUpgrade.
        db.execSQL(this.createHealthTableSQL());
        db.execSQL(this.createAlarmTableSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only an upgrade from version 2 or lower straight to 3 adds the alarm table: 1 to 3 or 2
        // to 3 runs it, while 3 to 4 does nothing here. IF NOT EXISTS keeps the statement harmless
        // if the table is already there.
        if(oldVersion <= 2 && newVersion == 3){

            db.execSQL(this.createAlarmTableSQL());
        }
    }

    /**
     * Builds DDL such as CREATE TABLE IF NOT EXISTS tb_health (health_seq INTEGER PRIMARY KEY
     * AUTOINCREMENT, reg_dt TEXT, ...). A constant added to HEALTH gets no column unless it is
     * also appended here.
     */
    private String createHealthTableSQL(){

        return new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(HEALTH.TB_NAME.getColumnName()).append(" (")
                .append(HEALTH.SEQ.getColumnName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ")
                .append(HEALTH.REG_DT.getColumnName()).append(" TEXT").append(", ")
                .append(HEALTH.FAST_SUGAR_VALUE.getColumnName()).append(" REAL").append(", ")
                .append(HEALTH.POST_SUGAR_VALUE.getColumnName()).append(" REAL").append(", ")
                .append(HEALTH.PRESS_MIN_VALUE.getColumnName()).append(" INTEGER").append(", ")
                .append(HEALTH.PRESS_MAX_VALUE.getColumnName()).append(" INTEGER").append(", ")
                .append(HEALTH.HEIGHT_VALUE.getColumnName()).append(" REAL").append(", ")
                .append(HEALTH.WEIGHT_VALUE.getColumnName()).append(" REAL").append(", ")
                .append(HEALTH.BMI_VALUE.getColumnName()).append(" REAL")
                .append(");").toString();
    }

    /**
     * alarm_seq is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns rowids but may
     * reuse the id of a deleted last row.
     */
    private String createAlarmTableSQL(){

        return new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(ALARM.TB_NAME.getColumnName()).append(" (")
                .append(ALARM.SEQ.getColumnName()).append(" INTEGER PRIMARY KEY").append(", ")
                .append(ALARM.START_DT.getColumnName()).append(" TEXT").append(", ")
                .append(ALARM.END_DT.getColumnName()).append(" TEXT").append(", ")
                .append(ALARM.ALARM_TIME.getColumnName()).append(" TEXT").append(", ")
                .append(ALARM.ALARM_TITLE.getColumnName()).append(" TEXT").append(", ")
                .append(ALARM.ALARM_ENABLE.getColumnName()).append(" INTEGER")
                .append(" );").toString();
    }

}
