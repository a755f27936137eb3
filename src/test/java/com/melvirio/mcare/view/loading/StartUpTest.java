/*
 * Robolectric tests of app start-up driven through start.Phone. Phone launches LoadingActivity,
 * keeps open screens in its stack, exposes the top one and clicks views by id name. It also goes
 * back and records intents sent outside the app in outside. NoticeServer, VersionServer and
 * StubServer decide which notice and version start-up sees. The @After method resets them to no
 * notice and release 1 and stops the stub server, so one test's setup does not leak into the next.
 */
package com.melvirio.mcare.view.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.view.notice.PermissionNoticeActivity;
import com.melvirio.mcare.view.popup.NotifyPopupActivity;
import com.melvirio.mcare.view.popup.WebViewExtraActivity;
import com.melvirio.mcare.view.popup.extra.VersionPopupActivity;
import com.melvirio.mcare.view.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.mcare.MCareUrls;
import app.mcare.util.MCarePreferences;
import appversion.VersionServer;
import notice.NoticeServer;
import start.Phone;
import stubserver.StubServer;

/**
 * Start-up from the launcher, as a phone runs it (start.Phone) against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * The application context, used for resources, preferences and the system services the screens
     * share.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServers() {
        NoticeServer.post(false);
        VersionServer.release(1);
        StubServer.stop();
    }

    /** Closes the kill popups BaseActivity opened (the integrity check). */
    private static void closeKillPopups(Phone phone) {
        // Keeps going back until the top is no longer a kill popup, however many the integrity
        // check opened.
        while (phone.top() instanceof NotifyPopupActivity) {
            phone.back();
        }
    }

    /** The lowest open screen of a type (the web view sits under the push's notification permission request). */
    private static Activity screen(Phone phone, Class<? extends Activity> type) {
        // Returns the first match in stack order, and fails with the current top named when no
        // screen of that type is open.
        for (Phone.Screen screen : phone.stack) {
            if (type.isInstance(screen.activity())) return screen.activity();
        }
        throw new AssertionError("no " + type.getSimpleName() + " under " + phone.top());
    }

    private static String page(Activity activity) {
        // The web view's last loaded URL is the page the screen opened.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void firstRunGoesThroughThePermissionNoticeToTheWebView() {
        Phone phone = new Phone(null, null).launch();
        Activity killPopup = screen(phone, NotifyPopupActivity.class);
        // The integrity check can't reach the AppIron server (AuthRequest's hidden strings are
        // blank), so BaseActivity shows the kill popup for a network error.
        assertEquals("MCARE_ACTION_APP_KILL", killPopup.getIntent().getAction());
        assertEquals(app.getString(R.string.error_network),
                ((TextView) killPopup.findViewById(R.id.popup_message)).getText().toString());
        // Only once the kill popups are closed does the permission notice reach the top.
        closeKillPopups(phone);
        assertTrue(phone.top() instanceof PermissionNoticeActivity);

        // Confirms the notice, presses the dialog's positive button (button1) and allows
        // permissions. The web view then opens the login URL, and the first-run flag is cleared.
        phone.click("permission_confirm_button").click("button1").click("permission_allow_button");
        assertEquals(MCareUrls.getLoginUrl(), page(screen(phone, WebViewActivity.class)));
        assertFalse(MCarePreferences.getInstance(app).isFirst());
    }

    @Test
    public void deniedPermissionsStillOpenTheWebView() {
        Phone phone = new Phone(null, null).launch();
        closeKillPopups(phone);
        // Denying shows the permission_denied_message dialog; its negative button (button2) then
        // shows a toast, and the web view still opens.
        phone.click("permission_confirm_button").click("button1").click("permission_deny_button");
        assertEquals(app.getString(R.string.permission_denied_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        phone.click("button2");
        assertEquals(app.getString(R.string.permission_denied_popup), ShadowToast.getTextOfLatestToast());
        screen(phone, WebViewActivity.class);
    }

    @Test
    public void laterRunFromAMessageLinkOpensTheMessagePage() {
        Phone phone = new Phone(null, null);
        // Clearing the first-run flag skips the permission notice.
        MCarePreferences.getInstance(app).setFirst(false);
        phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mcare://message?nameKey=홍 길동")));
        // The link's nameKey is appended to the message URL after a fixed segment, encoded in
        // UTF-8 percent form with the space written as '+'.
        assertEquals(MCareUrls.getMessageUrl() + "11100800?nameKey=%ED%99%8D+%EA%B8%B8%EB%8F%99", page(screen(phone, WebViewActivity.class)));
    }

    @Test
    public void pushStartOpensItsUrl() {
        Phone phone = new Phone(null, null);
        MCarePreferences.getInstance(app).setFirst(false);
        phone.launch(new Intent(app, LoadingActivity.class)
                .setAction("MCARE_ACTION_URL_PUSH").putExtra("MCARE_PARAM_START_URL", "https://portal.example/mobile-ui/push/1"));
        assertEquals("https://portal.example/mobile-ui/push/1", page(screen(phone, WebViewActivity.class)));
        // A push start leaves WebViewActivity at the bottom of the stack, so no loading screen
        // remains beneath it.
        assertTrue(phone.stack.get(0).activity() instanceof WebViewActivity);
    }

    @Test
    public void noticePopupReturnsToStartUp() {
        // Posting a notice makes start-up open WebViewExtraActivity first, with the notice page's
        // URL and the upside bar hidden.
        NoticeServer.post(false, "11100800");
        Phone phone = new Phone(null, null).launch();
        Activity notice = phone.top();
        assertTrue(notice instanceof WebViewExtraActivity);
        assertEquals("https://notice.hospital.example/11100800.html", notice.getIntent().getStringExtra("url"));
        assertEquals(View.GONE, notice.findViewById(R.id.webExtraPopupUpside).getVisibility());

        // Going back from the notice resumes start-up; once the kill popups are closed, the
        // permission notice is the only screen left.
        phone.back();
        closeKillPopups(phone);
        assertTrue(phone.top() instanceof PermissionNoticeActivity);
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void newerVersionOpensTheUpdatePopup() {
        // A release of 2 makes start-up show the update popup, whose confirm button sends a market
        // intent for this package outside the app.
        VersionServer.release(2);
        Phone phone = new Phone(null, null).launch();
        Activity update = phone.top();
        assertTrue(update instanceof VersionPopupActivity);
        assertEquals("market://details?id=" + app.getPackageName(), update.getIntent().getStringExtra("downloadUrl"));
        phone.click("popup_confirm_button");
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), phone.outside.get(0).getData());
    }

    @Test
    public void noNetworkShowsTheNetworkAlert() {
        // With no active network, the loading screen stays on top with the error_network alert,
        // and its positive button opens the wireless settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Phone phone = new Phone(null, null).launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_network), shadowOf(alert).getMessage().toString());
        assertTrue(phone.top() instanceof LoadingActivity);

        phone.click("button1");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, phone.outside.get(0).getAction());
    }

    @Test
    public void pushToTheStoppedLoadingScreenIsHandledOnce() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent push = new Intent(app, LoadingActivity.class).setAction("MCARE_ACTION_URL_PUSH")
                .putExtra("MCARE_PARAM_START_URL", "https://portal.example/mobile-ui/push/1");
        // Leaves the loading screen stopped; the shown-dialog count taken next is the baseline
        // each restart adds to.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop();
        int alerts = ShadowDialog.getShownDialogs().size();
        // Android 10 and later: onRestart, onStart, onNewIntent, onResume (each start checks the network once)
        loading.restart().newIntent(push).resume();
        // Exactly one more dialog: the new intent delivered while stopped must not add a second
        // network check on top of the one from the start.
        assertEquals(alerts + 1, ShadowDialog.getShownDialogs().size());
        // Android 9 and earlier: onNewIntent, onRestart, onStart, onResume
        loading.pause().stop().newIntent(push).restart().resume();
        // The older order must also add exactly one alert, for two in total since the baseline.
        assertEquals(alerts + 2, ShadowDialog.getShownDialogs().size());
    }
}
