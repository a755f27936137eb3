package app.mcare.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON a bridge callback hands to the page: {"success":"true|false","message":...} or
 * {"success":"true|false","result":[...]}. A null message or result is left out.
 */
public class ResponseBuilder {

	public static JSONObject withMessage(boolean success, String message) {
		return build(success, "message", message);
	}

	public static JSONObject withResult(boolean success, JSONArray result) {
		return build(success, "result", result);
	}

	private static JSONObject build(boolean success, String key, Object value) {
		JSONObject json = new JSONObject();
		try {
			// success is the string "true" or "false", not a JSON boolean, so the page must
			// compare strings.
			json.put("success", String.valueOf(success));
			// A null value makes put remove the key, which is how a null message or result is left
			// out.
			json.put(key, value);
		} catch (JSONException e) {
			// not thrown for a non-null key and these values
		}
		return json;
	}
}
