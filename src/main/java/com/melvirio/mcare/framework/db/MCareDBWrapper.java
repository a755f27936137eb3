/*
 * Keeps one encrypted SQLite database per patient id behind a single shared instance, and offers
 * health and alarm table operations that return JSON. getInstance reuses or opens that instance,
 * and for some package names it derives the passphrase from a SHA-256 hash. The static pId and
 * cipherKey record the current session for isInit. Health writes build INSERT and UPDATE text from
 * map keys matched against the MCareDBConstants enums, with values inlined by convertParam, while
 * delete and select bind their filters as arguments. Query results pass through convert or
 * jsonConvert, which turn cursor rows into JSON keyed by DataUtil.toParamName.
 */
package com.melvirio.mcare.framework.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import exception.ActionException;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.mcare.util.DataUtil;
import app.settings.AppSettings;

public class MCareDBWrapper {

	private final Context context;
	/**
	 * Set only by the Activity constructor; the Context constructor leaves it null.
	 */
	private final Activity activity;
	/**
	 * The single shared instance. It is replaced whenever a different pId is requested, and it
	 * stays null when construction throws.
	 */
	@SuppressLint("StaticFieldLeak")
	private static MCareDBWrapper wrapper = null;
	/**
	 * Open handle for this instance; close() closes it and sets it to null.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Patient id of the last constructed instance, compared by getInstance and read by isInit;
	 * close() leaves it set.
	 */
	private static String pId = null;
	/**
	 * Passphrase actually used for the last open, after any derivation; close() resets it to null,
	 * which makes isInit return false.
	 */
	private static String cipherKey = null;

	private final SQLiteDatabaseHook mHook = new SQLiteDatabaseHook(){
		public void preKey(SQLiteDatabase database){}
		public void postKey(SQLiteDatabase database){
			database.rawExecSQL("PRAGMA cipher_compatibility=3;");
			database.rawExecSQL("PRAGMA kdf_iter=64000;");
			database.rawExecSQL("PRAGMA cipher_default_kdf_iter=1000;");
			database.rawExecSQL("PRAGMA cipher_page_size=1024;");
		}
	};

	/**
	 * Returns the cached instance while the same pId is asked for again. In that case the given
	 * key is not checked. Any other pId, or no open instance (e.g. after a failed open), closes the
	 * current instance and opens that patient's database file.
	 */
	public static MCareDBWrapper getInstance(Activity activity, String pId, String cipherKey) throws UnsatisfiedLinkError, ActionException {
		if (wrapper != null && MCareDBWrapper.pId != null && MCareDBWrapper.pId.equals(pId)) {
			return wrapper;
		} else if (wrapper != null) {
			wrapper.close();
			wrapper = null;
		}

		// Errors from construction, such as UnsatisfiedLinkError from the native library, are
		// rethrown as they are.
		try {
			wrapper = new MCareDBWrapper(activity, pId, cipherKey);
		} catch (Error e){
			throw e;
		}
		return wrapper;
	}

	/**
	 * Same caching rule as the Activity overload; instances built here keep activity null.
	 */
	public static MCareDBWrapper getInstance(Context context, String pId, String cipherKey) throws UnsatisfiedLinkError, ActionException {
		if (wrapper != null && MCareDBWrapper.pId != null && MCareDBWrapper.pId.equals(pId)) {
			return wrapper;
		} else if (wrapper != null) {
			wrapper.close();
			wrapper = null;
		}

		try {
			wrapper = new MCareDBWrapper(context, pId, cipherKey);
		} catch (Error e){
			throw e;
		}
		return wrapper;
	}

	private MCareDBWrapper(Activity activity, String pId, String cipherKey)
			throws UnsatisfiedLinkError, ActionException {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// Each patient gets a separate file; for example, pId "123" opens mcare_123.db.
		String db_name = "mcare_" + pId + ".db";

		SQLiteOpenHelper helper;
		if (activity.getPackageName().contains("severance")) {
			helper =
					new MCareDBOpenHelper(activity.getApplicationContext(), db_name,
							null, AppSettings.getRetryCount()
					);
		} else {
			helper =
					new MCareDBOpenHelper(activity.getApplicationContext(), db_name,
							null, AppSettings.getRetryCount(),
							mHook
					);
		}

		if (activity.getPackageName().contains("severance") || activity.getPackageName().contains("cancercenter")) {
			// For these packages the passed key is replaced. The hash is 64 hex characters and its
			// first 32 become the passphrase. An empty result, which getCipherKey returns after
			// any exception, keeps the caller's key.
			String key = getCipherKey(AppSettings.getCurrentCode(), pId);
			if (!key.isEmpty()) {
				// 해시값 앞 32자리를 키로 사용
				cipherKey = key.substring(0, 32);
			}
		}

		// These are stored before the open is tried. After a failed open, isInit still returns
		// true while wrapper stays null, so the next getInstance call opens again.
		MCareDBWrapper.pId = pId;
		MCareDBWrapper.cipherKey = cipherKey;

		try {
			// A wrong passphrase shows up as an SQLException from the open, and callers receive it
			// as the message key mf_error_unauth_user.
			db = helper.getWritableDatabase(cipherKey);
		} catch (net.sqlcipher.SQLException e) {
			String message = e.getMessage();
			Logger.warn(MCareDBWrapper.class,"DB접근권한 없는 것으로 판단: " + message, e);
			throw new ActionException("mf_error_unauth_user");
		}

	}

	private MCareDBWrapper(Context context, String pId, String cipherKey)
			throws UnsatisfiedLinkError, ActionException {
		this.activity = null;
		this.context = context;
		String db_name = "mcare_" + pId + ".db";

		SQLiteOpenHelper helper;
		if (context.getPackageName().contains("severance")) {
			helper =
					new MCareDBOpenHelper(context, db_name,
							null, AppSettings.getRetryCount()
					);
		} else {
			helper =
					new MCareDBOpenHelper(context, db_name,
							null, AppSettings.getRetryCount(),
							mHook
					);
		}

		if (context.getPackageName().contains("severance") || context.getPackageName().contains("cancercenter")) {
			String key = getCipherKey(AppSettings.getCurrentCode(), pId);
			if (!key.isEmpty()) {
				// 해시값 앞 32자리를 키로 사용
				cipherKey = key.substring(0, 32);
			}
		}

		MCareDBWrapper.pId = pId;
		MCareDBWrapper.cipherKey = cipherKey;

		try {
			db = helper.getWritableDatabase(cipherKey);
		} catch (net.sqlcipher.SQLException e) {
			// Unlike the Activity constructor, this logs the failure at error level and does not
			// add the exception message.
			Logger.error(MCareDBWrapper.class, "DB접근권한 없는 것으로 판단", e);
			throw new ActionException("mf_error_unauth_user");
		}

	}

	public static boolean isInit(){
		// Checks only the static fields, not whether a database is actually open.
		return pId != null && cipherKey != null;
	}

	/**
	 * value is hashed first and salt second, so the digest equals SHA-256 over their bytes joined
	 * together. value uses the platform default charset while salt uses UTF-8. Any exception,
	 * including one from a null argument, is logged and returns an empty string.
	 */
	private String getCipherKey(String value, String salt) {
		String key = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			md.update(value.getBytes());

			byte[] digest = md.digest(salt.getBytes(StandardCharsets.UTF_8));
			StringBuilder hexString = new StringBuilder();

			for (byte b : digest) {
				// Masking with 0xFF turns a negative byte into 0 to 255, and a single digit is
				// padded. For example, byte 0x0A gives "a" and is written "0a", so each of the 32
				// bytes adds exactly two characters.
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			key = hexString.toString();
		} catch (Exception e) {
			Logger.warn(getClass(), "getCipherKey error: " + e.getMessage(), e);
		}

		return key;
	}

	public static void clear() {
		try {
			// A null literal resolves to the Activity overload. A null pId never equals the cached
			// one, so any open wrapper is closed and dropped there, and anything thrown afterwards
			// is only logged.
			MCareDBWrapper wrapper = getInstance(null, null, null);
			if (wrapper != null) {
				wrapper.close();
			}

		} catch (ActionException e) {
			Logger.debug(MCareDBWrapper.class, "최초의 초기화");
		} catch (Exception e) {
			Logger.error(MCareDBWrapper.class, "UNKNOWN EXCEPTION: " + e.getMessage(), e);
		}
	}

	/**
	 * Closes the handle and clears the static key but leaves pId set; only getInstance resets the
	 * static wrapper reference.
	 */
	private void close() {
		if (this.db != null) {
			this.db.close();
		}
		cipherKey = null;
		db = null;
	}

	public boolean deleteHealth(Map<String, String> map) throws Exception {
		if (map == null) {
			throw new Exception("mf_error_data");
		}
		StringBuilder query = new StringBuilder();
		StringBuilder where = new StringBuilder();
		String key = MCareDBConstants.HEALTH.SEQ.getColumnName();
		// remove takes the seq out of the caller's map, so the map no longer holds it after the
		// call.
		String seq = map.remove(key);

		if (DataUtil.isBlank(seq)) {
			Logger.debug(getClass(), "SEQ없음. map = " + map);
			throw new Exception("mf_error_data");
		}
		where.append(key).append("=?");

		query.append("DELETE FROM ");
		query.append(MCareDBConstants.HEALTH.TB_NAME.getColumnName());
		query.append(" ");
		query.append("WHERE ");
		query.append(where.toString());

		// The seq is bound as an argument, not inlined, and the method returns true whether or not
		// a row matched.
		db.execSQL(query.toString(), new Object[]{seq});
		return true;
	}

	public boolean insertHealth(Map<String, String> map) throws Exception {
		if (map == null || map.isEmpty()) {
			throw new Exception("mf_error_insert_no_data");
		}
		StringBuilder query = new StringBuilder();
		StringBuilder values = new StringBuilder();

		query.append("INSERT INTO ");
		query.append(MCareDBConstants.HEALTH.TB_NAME.getColumnName());
		query.append("(");

		Set<String> keys = map.keySet();
		int idx = 0;
		// A key is written only when it matches a HEALTH column and its value is not blank. idx
		// counts the written columns so that a comma comes before every column except the first.
		// Column names come from the map key itself, and convertParam inlines values as literals;
		// for example, a text value O'Neil becomes 'O''Neil'.
		for (String key : keys) {
			Logger.debug(getClass(), "key = " + key);
			MCareDBConstants.HEALTH health = MCareDBConstants.HEALTH.getColumnName(key);
			if (null == health) {
				Logger.debug(getClass(), "무시되는 컬럼 : " + key);
				continue;
			}

			if (DataUtil.isBlank(map.get(key))) {
				Logger.debug(getClass(), "무시되는 컬럼 : " + key);
				continue;
			}

			if (idx > 0) {
				query.append(", ");
				values.append(", ");
			}
			idx++;

			query.append(key);
			values.append(convertParam(map.get(key), health.getType()));
		}

		query.append(") VALUES (");
		query.append(values);
		query.append(")");
		Logger.debug(getClass(), query.toString());

		// A failing statement is logged with its full text and rethrown unchanged.
		try {
			db.execSQL(query.toString());
		} catch (SQLException e) {
			Logger.warn(getClass(), "sql : " + query.toString(), e);
			throw e;
		}
		return true;
	}


	/**
	 * startDt and endDt are expected as date strings. A time is added, for example "yyyy-MM-dd"
	 * becomes "yyyy-MM-dd 00:00:00", and SQLite date() drops it again. endDt is inclusive because
	 * the column is also reduced with date(). A map with none of the known filter keys adds no
	 * WHERE clause and returns every row.
	 */
	public JSONArray selectHealth(Map<String, String> param) throws Exception {
		StringBuilder query = new StringBuilder();
		List<String> args = new ArrayList<>();

		query.append("SELECT * FROM ");
		query.append(MCareDBConstants.HEALTH.TB_NAME.getColumnName());

		if (param != null && !param.isEmpty()) {
			// whereAt marks where " WHERE " is inserted later, so the clause appears only when at
			// least one condition added an argument.
			int whereAt = query.length();

			String startDt = param.get("startDt");
			String endDt = param.get("endDt");
			String seq = param.get(MCareDBConstants.HEALTH.SEQ.getColumnName());


			// 날짜 검색
			boolean isCondition = false;
			// The start bound compares the raw column to date(?), while the end bound also wraps
			// the column in date().
			if (!DataUtil.isBlank(startDt)) {
				isCondition = true;
				startDt += " 00:00:00";
				query.append(MCareDBConstants.HEALTH.REG_DT.getColumnName());
				query.append(" >= ");
				query.append("date(?) ");
				args.add(startDt);
			}
			if (!DataUtil.isBlank(endDt)) {
				endDt += " 23:59:59";

				// isCondition decides whether " AND " is needed. For example, startDt and seq
				// together give "REG_DT column >= date(?) AND SEQ column=?", with the arguments in
				// that order.
				if (isCondition) {
					query.append(" AND ");
				}

				query.append("date(");
				query.append(MCareDBConstants.HEALTH.REG_DT.getColumnName());
				query.append(") ");
				query.append(" <= ");
				query.append("date(?) ");
				args.add(endDt);

				isCondition = true;
			}

			// health_seq 검색
			if (!DataUtil.isBlank(seq)) {
				if (isCondition) {
					query.append(" AND ");
				}

				query.append(MCareDBConstants.HEALTH.SEQ.getColumnName());
				query.append("=?");
				args.add(seq);
			}
			if (!args.isEmpty()) {
				query.insert(whereAt, " WHERE ");
			}
		}

		// Only these two fixed words reach the SQL: any sortOrder other than "desc", in any case,
		// sorts ascending.
		String order = "ASC";
		if (param != null && !DataUtil.isBlank(param.get("sortOrder"))) {
			order = param.get("sortOrder").toUpperCase();
			order = order.equals("DESC") ? "DESC" : "ASC";
		}
		query.append(" ORDER BY ");
		query.append(MCareDBConstants.HEALTH.REG_DT.getColumnName());
		query.append(" ");
		query.append(order);

		Logger.debug(getClass(), "sql : " + query.toString());

		// Arguments are bound in the order their conditions were appended, and the rows are keyed
		// through HEALTH before the cursor is closed.
		Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
		JSONArray result = convert(MCareDBConstants.HEALTH.class, cursor);
		cursor.close();
		Logger.debug(getClass(), "result : " + result);

		return result;
	}

		/**
		 * Builds the same query as selectHealth, except that startDt and endDt are bound exactly
		 * as given, with no time added.
		 */
		public JSONArray selectHealthNote(Map<String, String> param) throws Exception {
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<>();

        query.append("SELECT * FROM ");
        query.append(MCareDBConstants.HEALTH.TB_NAME.getColumnName());

        if (param != null && !param.isEmpty()) {
            int whereAt = query.length();

            String startDt = param.get("startDt");
            String endDt = param.get("endDt");
            String seq = param.get(MCareDBConstants.HEALTH.SEQ.getColumnName());

			// 날짜 검색
			boolean isCondition = false;
			if (!DataUtil.isBlank(startDt)) {
				isCondition = true;
				query.append(MCareDBConstants.HEALTH.REG_DT.getColumnName());
				query.append(" >= ");
				query.append("date(?) ");
				args.add(startDt);
			}

			if (!DataUtil.isBlank(endDt)) {
				if (isCondition) {
					query.append(" AND ");
				}

				query.append("date(");
				query.append(MCareDBConstants.HEALTH.REG_DT.getColumnName());
				query.append(") ");
				query.append(" <= ");
				query.append("date(?) ");
				args.add(endDt);
				isCondition = true;
			}

            // health_seq 검색
            if (!DataUtil.isBlank(seq)) {
                if (isCondition) {
                    query.append(" AND ");
                }

                query.append(MCareDBConstants.HEALTH.SEQ.getColumnName());
                query.append("=?");
                args.add(seq);
            }
            if (!args.isEmpty()) {
                query.insert(whereAt, " WHERE ");
            }
        }

        String order = "ASC";
        if (param != null && !DataUtil.isBlank(param.get("sortOrder"))) {
            order = param.get("sortOrder").toUpperCase();
            order = order.equals("DESC") ? "DESC" : "ASC";
        }
        query.append(" ORDER BY ");
        query.append(MCareDBConstants.HEALTH.REG_DT.getColumnName());
        query.append(" ");
        query.append(order);

        Logger.debug(getClass(), "sql : " + query.toString());

        Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
        JSONArray result = convert(MCareDBConstants.HEALTH.class, cursor);
        cursor.close();
        Logger.debug(getClass(), "result : " + result);

        return result;
    }

    //주의. 만약 DB 구조 변경시, 해당 쿼리에서 '컬럼명' 값도 변경해야 해요.
    public JSONArray selectHealthTopRow(Map<String, String> param) throws Exception {
        // Three separate queries each take the newest row by health_seq that has the listed
        // values, and all of them write into one JSON object. A group with no such row gets empty
        // strings under the raw column names, while found rows are keyed through jsonConvert.
        StringBuilder query = new StringBuilder();

        //혈압 최신 데이터
        query.append("SELECT ");
        query.append("   press_min_value ");
        query.append("   ,press_max_value ");
        query.append("FROM tb_health ");
        query.append("WHERE press_min_value IS NOT NULL ");
        query.append("   AND press_max_value IS NOT NULL ");
        query.append("ORDER BY health_seq DESC LIMIT 1 ");
        Cursor cursorPress = db.rawQuery(query.toString(), null);
        JSONObject json = new JSONObject();
        if (cursorPress.getCount() > 0) {
            jsonConvert(cursorPress, json);
        } else {
            json.put("press_min_value", "");
            json.put("press_max_value", "");
        }
        cursorPress.close();

        query.setLength(0);

        //혈당 최신 데이터
        query.append("SELECT ");
        query.append("   fasting_sugar_value ");
        query.append("   ,post_sugar_value ");
        query.append("FROM tb_health ");
        query.append("WHERE fasting_sugar_value IS NOT NULL ");
        query.append("   AND post_sugar_value IS NOT NULL ");
        query.append("ORDER BY health_seq DESC LIMIT 1 ");
        Cursor cursorBlood = db.rawQuery(query.toString(), null);
        if (cursorBlood.getCount() > 0) {
            jsonConvert(cursorBlood, json);
        } else {
            json.put("fasting_sugar_value", "");
            json.put("post_sugar_value", "");
        }
        cursorBlood.close();

		query.setLength(0);

		//신체계측 최신 데이터
		query.append("SELECT ");
		query.append("   height_value ");
		query.append("   ,weight_value ");
		query.append("   ,bmi_value ");
		query.append("FROM tb_health ");
		query.append("WHERE height_value IS NOT NULL ");
		query.append("   AND weight_value IS NOT NULL ");
		query.append("ORDER BY health_seq DESC LIMIT 1 ");
		// The body row needs only height and weight, so a found row may hold a null bmi_value,
		// which jsonConvert leaves out of the object.
		Cursor cursorBody = db.rawQuery(query.toString(), null);
		if  (cursorBody.getCount() > 0) {
			jsonConvert(cursorBody, json);
		} else {
			json.put("height_value", "");
			json.put("weight_value", "");
			json.put("bmi_value", "");
		}
		cursorBody.close();

		query.setLength(0);

        // The one merged object is wrapped in a one-element array, the same shape the other select
        // methods return.
        JSONArray result = new JSONArray();
        result.put(json);

        Logger.info(
            getClass(),
            "result: " + result
        );

        return result;
    }

	/**
	 * Uses the static instance's database, not this object's own. Every row is deleted; param is
	 * not read (the bridge calls each action with its message's map).
	 */
	public boolean deleteAlarm(Map<String, String> param) {
		String tbNm = MCareDBConstants.ALARM.TB_NAME.getColumnName();
		wrapper.db.execSQL("DELETE FROM " + tbNm + " ");
		return true;
	}

	/**
	 * maps holds rows under the keys "0" to size-1, read in that order; for example, {"0": a, "1":
	 * b} inserts a and then b.
	 */
	public boolean insertAlarm(Map<String, Map<String, String>> maps) throws SQLException, Exception {
		if (maps == null || maps.isEmpty()) {
			throw new Exception("insertAlarm_error_no_data");
		}

		Map<String, String> map = new HashMap<>();
		// Everything runs in one transaction on the static instance's database, and the table is
		// emptied first. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and rolls back the delete too, so the old alarms remain. A
		// missing index key leaves map null and fails the same way.
		wrapper.db.beginTransaction();
		try {
			deleteAlarm(null);	// 알람 리스트 초기화
			for (int i = 0; i < maps.size(); i++) {
				map = maps.get(String.valueOf(i));
				Set<String> keys = map.keySet();
				StringBuilder query = new StringBuilder();
				StringBuilder values = new StringBuilder();

				query.append("INSERT INTO ");
				query.append(MCareDBConstants.ALARM.TB_NAME.getColumnName());
				query.append("(");

				int idx = 0;
				// Uses the same column filter and inlining as insertHealth, matched against ALARM
				// instead.
				for (String key : keys) {
					Logger.debug(getClass(), "key = " + key);
					MCareDBConstants.ALARM alarm = MCareDBConstants.ALARM.getColumnName(key);
					if (null == alarm) {
						Logger.debug(getClass(), "무시되는 컬럼 : " + key);
						continue;
					}

					if (DataUtil.isBlank(map.get(key))) {
						Logger.debug(getClass(), "무시되는 컬럼 : " + key);
						continue;
					}

					if (idx > 0) {
						query.append(", ");
						values.append(", ");
					}
					idx++;

					query.append(key);
					values.append(convertParam(map.get(key), alarm.getType()));
				}

				query.append(") VALUES (");
				query.append(values);
				query.append(")");

				wrapper.db.execSQL(query.toString());
			}
			wrapper.db.setTransactionSuccessful();
		} finally {
			wrapper.db.endTransaction();
		}

		return true;
	}

	/**
	 * Every alarm row, by alarm_seq; param is not read.
	 */
	public JSONArray selectAlarm(Map<String, String> param) throws Exception {
		StringBuilder query = new StringBuilder();

		query.append("SELECT * FROM ");
		query.append(MCareDBConstants.ALARM.TB_NAME.getColumnName());
		query.append(" ORDER BY ");
		query.append(MCareDBConstants.ALARM.SEQ.getColumnName());
		query.append(" ASC ");

		Logger.debug(getClass(), "sql : " + query.toString());

		// Reads through the static instance's database, like the other alarm methods.
		Cursor cursor = wrapper.db.rawQuery(query.toString(), null);
		JSONArray result = convert(MCareDBConstants.ALARM.class, cursor);
		cursor.close();

		Logger.debug(getClass(), "result : " + result);
		return result;
	}

	/**
	 * Builds one JSON object per remaining cursor row, with keys from DataUtil.toParamName for the
	 * given constants class.
	 */
	private JSONArray convert(Class<?> name, Cursor cursor) throws JSONException, Exception {
		if (cursor == null) {
			throw new Exception("mf_error_data");
		}

		JSONArray result = new JSONArray();

		while (cursor.moveToNext()) {
			JSONObject json = new JSONObject();
			int count = cursor.getColumnCount();

			for (int i = 0; i < count; i++) {
				String key = DataUtil.toParamName(name, cursor.getColumnName(i));
				Object value = null;

				// The case numbers are the Cursor field types: 0 null, 1 integer, 2 float, 3
				// string, 4 blob. In org.json, putting null removes the key, so NULL columns are
				// absent from the object. Integers are read with getInt and floats with getFloat,
				// which narrows wider stored values.
				switch (cursor.getType(i)) {
				case 0:
					json.put(key, null);
					break;
				case 1:
					value = cursor.getInt(i);
					if (null != value) { json.put(key, value); }
					break;
				case 2:
					value = cursor.getFloat(i);
					if (null != value) { json.put(key, value); }
					break;
				case 3:
					value = cursor.getString(i);
					if (null != value) { json.put(key, value); }
					break;
				case 4:
					// A blob goes in as the raw byte array.
					value = cursor.getBlob(i);
					json.put(key, value);
					break;
				}
			}
			result.put(json);
		}

		return result;
	}

	/**
	 * Writes the columns of every row into the given object, so a later row would overwrite
	 * earlier keys; the callers' LIMIT 1 leaves a single row. Types are handled as in convert.
	 */
	private void jsonConvert(Cursor cursor, JSONObject json) throws Exception {
		while (cursor.moveToNext()) {
			int count = cursor.getColumnCount();

			for (int i = 0; i < count; i++) {
				String key = DataUtil.toParamName(MCareDBConstants.HEALTH.class, cursor.getColumnName(i));
				Object value = null;

				switch (cursor.getType(i)) {
				case 0:
					json.put(key, null);
					break;
				case 1:
					json.put(key, Integer.valueOf(cursor.getInt(i)));
					break;
				case 2:
					json.put(key, Float.valueOf(cursor.getFloat(i)));
					break;
				case 3:
					value = cursor.getString(i);
					if (null != value) { json.put(key, value); }
					break;
				case 4:
					value = cursor.getBlob(i);
					json.put(key, value);
					break;
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private Object convertParam(String data, Class type) {
		Logger.debug(getClass(), "data :"+data);
		if (type == Integer.class) {
			return Integer.parseInt(data);
		}

		if (type == Float.class) {
			return Float.parseFloat(data);
		}

		// 문자열 리터럴 안의 작은따옴표 이스케이프
		return "'"+ data.replace("'", "''") + "'";
	}

	public boolean updateHealth(Map<String, String> map) throws Exception {
		if (map == null) {
			throw new Exception("mf_error_data");
		}

		StringBuilder where = new StringBuilder();
		StringBuilder query = new StringBuilder();
		String key = MCareDBConstants.HEALTH.SEQ.getColumnName();
		// As in deleteHealth, the seq is removed from the caller's map, so the SET loop cannot
		// include it.
		String seq = map.remove(key);

		if (DataUtil.isBlank(seq)) {
			Logger.debug(getClass(), "SEQ없음. map = " + map);
			throw new Exception("mf_error_data");
		}
		where.append(key).append("=?");

		query.append("UPDATE ");
		query.append(MCareDBConstants.HEALTH.TB_NAME.getColumnName());
		query.append(" ");
		query.append("SET  ");

		Set<String> keySet = map.keySet();
		int idx = 0;
		// Each kept column is written as key=literal. For example, seq "5" plus a text column c
		// with value x gives "UPDATE t SET  c='x' WHERE seq=?" with 5 bound.
		for (String tmpKey : keySet) {
			MCareDBConstants.HEALTH health = MCareDBConstants.HEALTH.getColumnName(tmpKey);
			if (null == health) {
				Logger.debug(getClass(), "무시 : " + tmpKey);
				continue;
			}

			if (DataUtil.isBlank(map.get(tmpKey))) {
				Logger.debug(getClass(), "값이 없어서 무시 : " + tmpKey);
				continue;
			}

			if (idx > 0) {
				query.append(", ");
			}
			idx++;

			query.append(tmpKey);
			query.append("=");
			query.append(convertParam(map.get(tmpKey), MCareDBConstants.HEALTH.getColumnName(tmpKey).getType()));
		}

		query.append(" WHERE ").append(where.toString());

		// Only the seq is bound; convertParam has already inlined the values.
		db.execSQL(query.toString(), new Object[]{seq});
		return true;
	}
}
