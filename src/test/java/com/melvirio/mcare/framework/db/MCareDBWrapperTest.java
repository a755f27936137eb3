/*
 * Robolectric tests that send the page's JSON commands through JsBridge.postMessage. They read
 * back the answer the bridge delivers by loading a javascript: URL that calls the page's callback.
 * action builds an "action" command with a patient id and cipher key. alarm builds an "alarm"
 * command whose value fixes the date range, count, patient and key. Stored rows persist across
 * commands within a test, so later selects see earlier inserts, updates and deletes.
 */
package com.melvirio.mcare.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.web.JsBridge;

/**
 * The page's "action" and "alarm" commands, sent to the JS interface as the page sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class MCareDBWrapperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The bridge loads its reply into this web view, and the shadow keeps the last loaded URL for
     * bridge to read.
     */
    private final WebView webView = new WebView(activity);

    /**
     * Sends the page's message to the JS interface; answers the JSON handed to the callback.
     */
    private JSONObject bridge(String json) throws Exception {
        new JsBridge(activity, webView).postMessage(json);
        // Idling runs any reply work posted to the main looper, so the URL read next is the reply
        // to this message.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastLoadedUrl();
        // The callback is always named cb here, so the reply must be javascript:cb('...'); the
        // assertion message shows the actual script when it is not.
        assertTrue(script, script.startsWith("javascript:cb('") && script.endsWith("')"));
        // Index 15 is the length of the prefix javascript:cb(' (11 + 3 + 1 characters), and the
        // last two characters are the closing '), leaving only the JSON argument.
        return new JSONObject(script.substring(15, script.length() - 2));
    }

    private JSONObject action(String name, String pId, String key, String values) throws Exception {
        // values is spliced into actionValue as raw JSON, so it must be empty or start with a
        // comma; name, pId and key are inserted unescaped and must not contain quotes.
        return bridge("{\"type\":\"command\",\"functionType\":\"action\",\"value\":{\"actionName\":\"" + name
                + "\",\"callbackFn\":\"cb\"},\"actionValue\":{\"pId\":\"" + pId + "\",\"cipherKey\":\"" + key + "\"" + values + "}}");
    }

    private JSONObject alarm(String name, String actionValue) throws Exception {
        // actionValue is inserted as given and must be a JSON literal; every alarm command targets
        // patient A7 with key k7.
        return bridge("{\"type\":\"command\",\"functionType\":\"alarm\",\"value\":{\"actionName\":\"" + name
                + "\",\"callbackFn\":\"cb\",\"startDate\":\"2024-03-01\",\"endDate\":\"2024-03-31\",\"count\":\"2\","
                + "\"pId\":\"A7\",\"cipherKey\":\"k7\"},\"actionValue\":" + actionValue + "}");
    }

    @Test
    public void healthRowsOfOnePatient() throws Exception {
        // The range covers only the first row's regDt, so selects with it return one row, while
        // selects without it see both rows.
        String range = ",\"startDt\":\"2024-03-01\",\"endDt\":\"2024-03-02\"";
        assertEquals("{\"success\":\"true\"}", action("insertHealth", "P1", "k1",
                ",\"regDt\":\"2024-03-02 08:00:00\",\"weightValue\":\"70.5\",\"pressMinValue\":\"80\",\"pressMaxValue\":\"120\"").toString());
        action("insertHealth", "P1", "k1", ",\"regDt\":\"2024-04-01 08:00:00\",\"weightValue\":\"69\"");
        assertEquals(2, action("selectHealth", "P1", "k1", ",\"sortOrder\":\"desc\"").getJSONArray("result").length());
        assertEquals(2, action("selectHealthNote", "P1", "k1", "").getJSONArray("result").length());

        JSONArray rows = action("selectHealth", "P1", "k1", range).getJSONArray("result");
        assertEquals(1, rows.length());
        assertEquals(70.5, rows.getJSONObject(0).getDouble("weightValue"), 0.01);
        // healthSeq identifies this row for the update and delete that follow.
        int seq = rows.getJSONObject(0).getInt("healthSeq");

        action("updateHealth", "P1", "k1", ",\"healthSeq\":\"" + seq + "\",\"weightValue\":\"71\"");
        assertEquals(71, action("selectHealth", "P1", "k1", range).getJSONArray("result").getJSONObject(0).getDouble("weightValue"), 0.01);
        // The pressMaxValue of 120 comes from the first insert; the update set only weightValue.
        assertEquals(120, action("selectHealthTopRow", "P1", "k1", "").getJSONArray("result").getJSONObject(0).getInt("pressMaxValue"));

        // Another patient id with its own key sees none of P1's rows.
        assertEquals(0, action("selectHealth", "P2", "k2", range).getJSONArray("result").length());

        assertEquals("true", action("deleteHealth", "P1", "k1", ",\"healthSeq\":\"" + seq + "\"").getString("success"));
        assertEquals(0, action("selectHealth", "P1", "k1", range).getJSONArray("result").length());
    }

    @Test
    public void alarmsInsertSelectDelete() throws Exception {
        String rows = "[{\"alarmTime\":\"08:00\",\"alarmTitle\":\"sugar\",\"alarmEnable\":\"1\"},"
                + "{\"alarmTime\":\"20:00\",\"alarmTitle\":\"press\",\"alarmEnable\":\"0\"}]";
        assertEquals("true", alarm("insertAlarm", rows).getString("success"));
        // Inserting the same two rows a second time still leaves two alarms, as the select below
        // shows.
        assertEquals("true", alarm("insertAlarm", rows).getString("success"));

        JSONArray alarms = alarm("selectAlarm", "[]").getJSONArray("result");
        assertEquals(2, alarms.length());
        JSONObject first = alarms.getJSONObject(0);
        assertEquals("sugar", first.getString("alarmTitle"));
        // Each alarm row carries the start and end dates sent in the command's value, not in
        // actionValue.
        assertEquals("2024-03-01", first.getString("startDate"));
        assertEquals("2024-03-31", first.getString("endDate"));

        // deleteAlarm removes every alarm of patient A7, so the next select returns none.
        assertEquals("{\"success\":\"true\"}", alarm("deleteAlarm", "[]").toString());
        assertEquals(0, alarm("selectAlarm", "[]").getJSONArray("result").length());
    }

    @Test
    public void wrongCipherKeyFails() throws Exception {
        action("insertHealth", "P3", "right", ",\"regDt\":\"2024-03-02 08:00:00\",\"weightValue\":\"70\",\"heightValue\":\"170\"");
        action("selectHealthTopRow", "P4", "other", "");

        // Reading P3 with a key other than the one its data was stored under fails with the
        // mf_error_unauth_user message, while the original key still reads the stored weight.
        assertEquals("{\"success\":\"false\",\"message\":\"mf_error_unauth_user\"}",
                action("selectHealthTopRow", "P3", "wrong", "").toString());
        assertEquals(70, action("selectHealthTopRow", "P3", "right", "").getJSONArray("result").getJSONObject(0).getDouble("weightValue"), 0.01);
    }
}
