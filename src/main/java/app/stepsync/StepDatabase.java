package app.stepsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own copy of a patient's daily step counts (date "yyyy-MM-dd", steps), filled from the
 * health platform and read back for the page.
 */
public class StepDatabase extends SQLiteOpenHelper {

    private final String pid;
    private final SQLiteDatabase db;

    public StepDatabase(Context context, String pid) throws Exception {
        // Version 1 with an empty onUpgrade: raising the version alone leaves the table unchanged.
        super(context, "stepsync.db", null, 1);
        this.pid = pid;
        // Opened once here and held for the helper's lifetime; the first open also runs onCreate.
        this.db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (pid, date) key allows one row per patient and day, which the replace in saveSteps
        // relies on.
        db.execSQL("CREATE TABLE steps (pid TEXT NOT NULL, date TEXT NOT NULL, steps INTEGER NOT NULL, PRIMARY KEY (pid, date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the patient's count of one day.
     */
    public void saveSteps(String date, long steps) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("date", date);
        values.put("steps", steps);
        // CONFLICT_REPLACE overwrites an existing day's count; it does not add to it.
        db.insertWithOnConflict("steps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The days from start to end (inclusive) that have a count, oldest first.
     */
    public JSONArray queryStepData(String pid, String start, String end) throws JSONException {
        JSONArray rows = new JSONArray();
        // This filters by the pid passed in, not the one saveSteps writes with. Text in
        // "yyyy-MM-dd" sorts in date order, so BETWEEN works and includes both ends.
        try (Cursor c = db.rawQuery("SELECT date, steps FROM steps WHERE pid = ? AND date BETWEEN ? AND ? ORDER BY date",
                new String[]{pid, start, end})) {
            while (c.moveToNext()) {
                rows.put(new JSONObject().put("date", c.getString(0)).put("steps", c.getLong(1)));
            }
        }
        return rows;
    }
}
