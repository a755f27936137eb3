package push.util;

import android.content.Context;

/**
 * The app id the push server knows this app by, when the asset names none.
 */
public class AppInfo {

    public static String getPackageName(Context context) {
        // The package name of this install, used as the app id.
        return context.getPackageName();
    }
}
