package app.mcare.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.melvirio.mcare.MCareApplication;

import java.util.Date;

import app.settings.AppSettings;

/**
 * Intents for the app's screens and for other apps. Those that open other apps carry NEW_TASK,
 * as some callers start them from the application context.
 */
public class IntentFactory {

    /**
     * A screen of the app launched on url, its usual page: the screen starts on the page saved
     * for it (a link or a push) if any, and one already open stays on its page.
     */
    public static Intent createLaunchUrlIntent(Context context, Class<?> screen, String url) {
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of screen, which then gets this
        // intent in onNewIntent and is not recreated.
        return new Intent(context, screen).putExtra(AppSettings.BridgeKey.BROWSING_URL.toString(), url)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * A screen of the app asked to browse url.
     */
    public static Intent createUrlIntent(Context context, Class<?> screen, String url) {
        // No NEW_TASK here, so it must be started from an activity context.
        return new Intent(context, screen).putExtra("MCARE_ACTION_KEY", "MCARE_ACTION_BROWSING")
                .putExtra(AppSettings.BridgeKey.BROWSING_URL.toString(), url)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * The main web view opened from a notification with the given action and url.
     */
    public static Intent createPushIntent(Context context, String action, String url) {
        // The target is named by a string, so renaming that class breaks this intent without a
        // compile error.
        return new Intent(action).setClassName(context, "com.melvirio.mcare.view.web.WebViewActivity")
                .putExtra("MCARE_ACTION_KEY", "MCARE_ACTION_BROWSING")
                .putExtra(AppSettings.BridgeKey.BROWSING_URL.toString(), url);
    }

    /**
     * The app started again from its launcher screen in a new task.
     */
    public static Intent mainIntent() {
        Context context = MCareApplication.getAppContext();
        // getLaunchIntentForPackage gives null when the package has no launcher activity; this
        // relies on the app having one. The new task clears the old one.
        return Intent.makeRestartActivityTask(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
    }

    public static Intent networkSettings() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent uriIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent viewUrlIntent(String url) {
        return uriIntent(Uri.parse(url));
    }

    public static Intent browserIntent(String url) {
        // CATEGORY_BROWSABLE limits the choice to apps that accept links from a browser.
        return viewUrlIntent(url).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    public static Intent marketIntent(String url) {
        return viewUrlIntent(url);
    }

    /**
     * A url opens in the app that handles it; a package name opens that app.
     */
    public static Intent appIntent(String target) {
        if (target.contains(":")) {
            return viewUrlIntent(target);
        }
        // ACTION_MAIN with CATEGORY_LAUNCHER and a package resolves to that app's launcher screen.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(target)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent telIntent(String url) {
        // ACTION_DIAL only fills in the number, so no call permission is needed; unlike the
        // intents above it carries no NEW_TASK.
        return new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    }

    public static Intent mailIntent(String url) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
    }

    /**
     * Null when there is no text to share.
     */
    public static Intent shareTextIntent(String text) {
        if (DataUtil.isBlank(text)) {
            return null;
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    public static Intent eventIntent(String title, String location, String description, Date begin) {
        // An end of 0 leaves the end to the calendar.
        return icalEventIntent(title, location, description, begin.getTime(), 0);
    }

    /**
     * A new calendar event; an end of 0 leaves the end to the calendar.
     */
    public static Intent icalEventIntent(String title, String location, String description, long begin, long end) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        // Only 0 means no end; both times are epoch milliseconds.
        return end == 0 ? intent : intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
    }
}
