/*
 * Holds only R.string ids, not text, so a caller resolves each one through a Context, for example
 * getString(StringResources.appName).
 */
package app.settings;

import com.amc.mphr1.mphrui.R;

/**
 * The string resources the handlers show or send, under the names they use.
 */
public final class StringResources {
    /**
     * Each name is the camelCase form of its resource name, so a new entry needs the string
     * resource and a matching line here.
     */
    public static final int errorNameEmpty = R.string.error_name_empty;
    public static final int errorEmailEmpty = R.string.error_email_empty;
    public static final int appName = R.string.app_name;
    public static final int messageParseFailed = R.string.message_parse_failed;
    public static final int missingCredentials = R.string.missing_credentials;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int fidoUserNotFound = R.string.fido_user_not_found;
    public static final int unexpectedResult = R.string.unexpected_result;
    public static final int actionFailed = R.string.action_failed;
    public static final int calendarErrorTitle = R.string.calendar_error_title;
    public static final int calendarErrorMessage = R.string.calendar_error_message;
}
