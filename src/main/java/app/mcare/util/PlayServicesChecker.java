/*
 * Checks Google Play services availability for an activity and logs a warning when it is missing.
 */
package app.mcare.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.logging.Logger;

public class PlayServicesChecker {

    /**
     * Whether Google Play services is usable on the device; when it isn't, errorMsg is logged with
     * the reason.
     */
    public static boolean isAvailable(Activity activity, String errorMsg) {
        // The one result code decides both the return value and the error string in the warning,
        // so they always agree.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            Logger.warn(PlayServicesChecker.class, errorMsg + " (" + GoogleApiAvailability.getInstance().getErrorString(result) + ")");
        }
        return result == ConnectionResult.SUCCESS;
    }
}
