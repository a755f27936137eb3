/*
 * These tests cover readStepCounts. Hour-long step records are inserted into HealthStore, and the
 * command is read for 1 to 2 March under two patient ids. Calls with connect "true" pull the
 * records into the app's store; calls with connect "false" only read what is already stored. The
 * order of reads matters: each call depends on what earlier calls synced.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;

import health.HealthStore;

/**
 * readStepCounts: with connect "true" the health platform's records of the range are summed per day
 * into the app's step store and answered; otherwise only what the store already holds is.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCountCommandTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    /**
     * Each record spans one hour starting at the given local time in the system default zone.
     */
    private static void record(String start, long count) {
        LocalDateTime at = LocalDateTime.parse(start);
        HealthStore.insert(new HealthStore.StepRecord(at.atZone(ZoneId.systemDefault()).toInstant(),
                at.plusHours(1).atZone(ZoneId.systemDefault()).toInstant(), count));
    }

    /**
     * The range runs from 1 March 00:00:00 to 2 March 23:59:59 at +0900, and the answer is a
     * single-quoted JSON string.
     */
    private String read(String patient, String connect) {
        return send(activity, webView, command("readStepCounts", "{\"patientId\":\"" + patient + "\",\"dtStart\":\"20240301T000000+0900\","
                + "\"dtEnd\":\"20240302T235959+0900\",\"connect\":\"" + connect + "\",\"callbackFn\":\"cb\"}"));
    }

    @Test
    public void stepsOfTheRange() {
        // The 29 February and 3 March records fall outside the range, so the expected result
        // leaves them out.
        record("2024-02-29T23:00", 100);
        record("2024-03-01T08:00", 3000);
        record("2024-03-01T18:00", 1500);
        record("2024-03-02T09:00", 700);
        record("2024-03-03T09:00", 900);

        // Before any sync the store is empty, so connect "false" answers an empty list.
        assertEquals("javascript:cb('{\"success\":\"true\",\"result\":[]}')", read("P1", "false"));
        String synced = "javascript:cb('{\"success\":\"true\",\"result\":[{\"date\":\"2024-03-01\",\"steps\":4500},"
                + "{\"date\":\"2024-03-02\",\"steps\":700}]}')";
        // The two 1 March records sum to 3000 + 1500 = 4500, and 2 March has only 700.
        assertEquals(synced, read("P1", "true"));
        // After the sync the store alone gives the same days and totals.
        assertEquals(synced, read("P1", "false"));
        // Synced steps are kept per patient, so P2 still has none.
        assertEquals("javascript:cb('{\"success\":\"true\",\"result\":[]}')", read("P2", "false"));
    }
}
