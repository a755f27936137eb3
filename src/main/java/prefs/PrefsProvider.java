package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file (the one MCarePreferences uses).
 */
public class PrefsProvider {

    public static SharedPreferences getPreferences(Context context) {
        // Must match MCarePreferences' file name, or the two see different settings.
        return context.getSharedPreferences("MCARE_PREF", Context.MODE_PRIVATE);
    }
}
