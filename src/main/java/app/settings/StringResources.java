package app.settings;

import com.amc.mphr1.mphrui.R;

/**
 * The string resources the handlers show or send, under the names they use.
 */
public final class StringResources {
    public static final int errorNameEmpty = R.string.error_name_empty;
    public static final int errorEmailEmpty = R.string.error_email_empty;
}
