/*
 * Sends calendar, share and app-launch commands to a WebView through Page.send and checks the
 * intents the activity starts and the callback URLs returned. Page.install makes a package appear
 * installed between two sends of the same command, so each command's answer is checked both before
 * and after the target app exists.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Phone.install;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;

/**
 * Calendar, share and other-app commands: addEvent, addIcal, textDataShare, appCheck,
 * appInstall, openApp.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCommandsTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh activity, web
     * view and queue of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final ShadowActivity screen = shadowOf(activity);

    @Test
    public void calendarEvents() throws Exception {
        // The title joins hospital and department with a space, and the description is
        // "department, doctor".
        send(activity, webView, command("addEvent",
                "{\"dateTime\":\"2024-03-05 14:30\",\"doctorName\":\"Dr. Kim\",\"deptName\":\"Cardiology\",\"hospitalName\":\"MCare Hospital\"}"));
        Intent event = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("MCare Hospital Cardiology", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Cardiology, Dr. Kim", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // The expected begin time parses the same wall-clock text in the JVM's default time zone,
        // so both sides agree wherever the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:30").getTime(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The expected instants are the same wall-clock times read at +09:00, not at the +00:00
        // offset the command carries. For example, 05:30 at +09:00 is 20:30 UTC on the previous
        // day.
        send(activity, webView, command("addIcal", "{\"summary\":\"Checkup\",\"dtStart\":\"20240305T05:30:00+00:00\","
                + "\"dtEnd\":\"20240305T06:00:00+00:00\",\"location\":\"Room 3\",\"description\":\"bring the card\"}"));
        event = screen.getNextStartedActivity();
        assertEquals("Checkup", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Room 3", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(Instant.parse("2024-03-05T05:30:00+09:00").toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Instant.parse("2024-03-05T06:00:00+09:00").toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // When the dates cannot be parsed, no activity starts; only an alert with the failure text
        // is shown.
        send(activity, webView, command("addIcal", "{\"summary\":\"Checkup\",\"dtStart\":\"tomorrow\",\"dtEnd\":\"later\"}"));
        assertNull(screen.getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("일정을 등록하지 못했습니다.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void shareAndOtherApps() {
        send(activity, webView, command("textDataShare", "{\"data\":\"visit at 3pm\"}"));
        // The share intent is wrapped in the started intent's EXTRA_INTENT, so it is unwrapped
        // before its action and text are checked.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("visit at 3pm", share.getStringExtra(Intent.EXTRA_TEXT));

        String check = command("appCheck", "{\"target\":\"kr.spacesoft.rxpass\",\"callbackFn\":\"cb\"}");
        // appCheck answers the result as a single-quoted JSON string, with success "false" before
        // install and "true" after it, for the same command string.
        assertEquals("javascript:cb('{\"success\":\"false\"}')", send(activity, webView, check));
        install("kr.spacesoft.rxpass");
        assertEquals("javascript:cb('{\"success\":\"true\"}')", send(activity, webView, check));

        // A market URL target starts a single view intent with that URL as data; the following
        // assertNull shows nothing else was started.
        send(activity, webView, command("appInstall", "{\"target\":\"market://details?id=com.dho.mobilefax\"}"));
        assertEquals(Uri.parse("market://details?id=com.dho.mobilefax"), screen.getNextStartedActivity().getData());
        assertNull(screen.getNextStartedActivity());
        // A bare package name target starts an intent addressed to that package instead.
        send(activity, webView, command("appInstall", "{\"target\":\"kr.spacesoft.rxpass\"}"));
        assertEquals("kr.spacesoft.rxpass", screen.getNextStartedActivity().getPackage());

        install("com.dho.mobilefax");
        // callbackArgs is a JSON object encoded as a string. Its keys become extras on the
        // launched app's send intent, and the string "true" arrives as a boolean extra.
        send(activity, webView, command("openApp", "{\"target\":\"com.dho.mobilefax\","
                + "\"callbackArgs\":\"{\\\"notShowAd\\\":\\\"true\\\",\\\"toNumber\\\":\\\"0212345678\\\"}\"}"));
        Intent app = screen.getNextStartedActivity();
        assertEquals("com.dho.mobilefax", app.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertTrue(app.getBooleanExtra("notShowAd", false));
        assertEquals("0212345678", app.getStringExtra("toNumber"));
    }
}
