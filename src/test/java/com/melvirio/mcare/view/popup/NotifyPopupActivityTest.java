/*
 * Opens NotifyPopupActivity with MCareIntents.notifyPopupIntent for each action in turn. It checks
 * the message shown and the intent that confirm starts, read from the application's next started
 * activity. Extras are passed as alternating key and value strings. The single test runs the
 * actions in order and registers the permission content provider just before the version-up popup.
 */
package com.melvirio.mcare.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.amc.mphr1.mphrui.R;
import com.mcore.permission.provider.MCorePermissionProvider;
import com.melvirio.mcare.view.loading.LoadingActivity;
import com.melvirio.mcare.view.popup.extra.VersionPopupActivity;
import com.melvirio.mcare.view.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.mcare.MCareIntents;

@RunWith(RobolectricTestRunner.class)
public class NotifyPopupActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The popup for an action, as MCareIntents builds it, with its extras in key/value pairs. */
    private Activity popup(String action, String... extras) {
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, so an odd number of extras throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(NotifyPopupActivity.class, MCareIntents.notifyPopupIntent(app, action, bundle)).setup().get();
    }

    private Intent confirm(Activity popup) {
        popup.findViewById(R.id.popup_confirm_button).performClick();
        // Each call takes the intent off Robolectric's queue and returns null if nothing was
        // started, so a later call sees only newer starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String message(Activity popup) {
        return ((TextView) popup.findViewById(R.id.popup_message)).getText().toString();
    }

    @Test
    public void eachActionOpensWhatItNames() {
        // For a push, the title becomes the message, and confirm opens WebViewActivity with url as
        // MCARE_PARAM_START_URL.
        Activity push = popup("MCARE_ACTION_URL_PUSH_KNUH", "hospitalKey", "11100800", "title", "검사 결과", "url", "https://portal.example/r");
        assertEquals("검사 결과", message(push));
        Intent opened = confirm(push);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://portal.example/r", opened.getStringExtra("MCARE_PARAM_START_URL"));

        Activity arrival = popup("MCARE_ACTION_ARRIVAL_SUCCESS", "title", "도착", "message", "접수되었습니다", "menuUrl", "https://portal.example/m");
        // The arrival popup posts one notification as it opens, and confirm opens menuUrl.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("https://portal.example/m", confirm(arrival).getStringExtra("MCARE_PARAM_START_URL"));

        Activity alert = popup("MCARE_ACTION_ALERT", "PARAM_ALERT_TEXT", "점검 중입니다");
        assertEquals("점검 중입니다", message(alert));
        // The alert has no confirm button, and its close button finishes the activity.
        assertEquals(View.GONE, alert.findViewById(R.id.popup_confirm_button).getVisibility());
        alert.findViewById(R.id.popup_close_button).performClick();
        assertTrue(alert.isFinishing());

        // Registered under this authority before the version-up popup. That popup starts
        // VersionPopupActivity by itself, with no confirm, and passes the market URL as
        // downloadUrl.
        Robolectric.setupContentProvider(MCorePermissionProvider.class, "com.amc.mphr1.mphrui.mcorepermission");
        popup("MCARE_ACTION_VERSION_UP", "PARAM_VERSION_UP_MARKET_URL", "market://details?id=x");
        Intent version = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VersionPopupActivity.class.getName(), version.getComponent().getClassName());
        assertEquals("market://details?id=x", version.getStringExtra("downloadUrl"));

        Activity install = popup("MCARE_ACTION_INSTALL_PACKAGE", "MCARE_PARAM_INSTALL_PACKAGE_NAME", "팩스",
                "MCARE_PARAM_INSTALL_PACKAGE_URL", "https://files.example/fax.apk");
        // The message is the install_package string formatted with the name, and confirm starts an
        // intent whose data is the apk URL.
        assertEquals(app.getString(R.string.install_package, "팩스"), message(install));
        assertEquals(Uri.parse("https://files.example/fax.apk"), confirm(install).getData());

        Activity welcome = popup("MCARE_ACTION_WELCOME_MESSAGE", "HOSPITAL_NAME", "M병원", "LC_URL", "https://portal.example/lc");
        // HOSPITAL_NAME is shown as the title, and confirm opens LC_URL.
        assertEquals("M병원", ((TextView) welcome.findViewById(R.id.popup_title)).getText().toString());
        assertEquals("https://portal.example/lc", confirm(welcome).getStringExtra("MCARE_PARAM_START_URL"));

        Activity kill = popup("MCARE_ACTION_APP_KILL", "PARAM_APP_KILL_TEXT", "종료합니다");
        Intent restart = confirm(kill);
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
        // On confirm, the kill popup restarts at LoadingActivity with CLEAR_TASK and kills this
        // process, which ShadowProcess records.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
