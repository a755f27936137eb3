package app.mcare.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

/**
 * What the app asks about the device: network, push availability, ids, screen orientation.
 */
public class DeviceUtils {

    private static final DeviceUtils instance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        // Null when no network is active; isConnected is false while a connection is still being
        // set up.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Push messages come through Google Play services.
     */
    public boolean isPushAvailable(Activity activity) {
        // Any result but SUCCESS counts as unavailable, including one that an update of Play
        // services would resolve.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID is not fixed for good: it changes after a factory reset, and on recent
        // Android it also differs per signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getUuid(Context context) {
        MCarePreferences preferences = MCarePreferences.getInstance(context);
        // A blank saved id is replaced, so the id stays the same until the preferences are
        // cleared.
        if (DataUtil.isBlank(preferences.getDeviceUuid())) {
            preferences.setDeviceUuid(UUID.randomUUID().toString());
        }
        return preferences.getDeviceUuid();
    }

    /**
     * The push token the app received.
     */
    public static String readDeviceToken(Context context) {
        return MCarePreferences.getInstance(context).getDeviceToken();
    }

    /**
     * "landscape", "portrait" or anything else (follows the sensor).
     */
    public static void applyOrientation(Activity activity, String orientation) {
        if ("landscape".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Null or any other value falls here; the checks above are case-sensitive.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
