package playservices;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services app that the served play-services-base library looks for
 * (Robolectric shadow): the library's check answers SUCCESS when the device has the package
 * com.google.android.gms installed and enabled, and SERVICE_MISSING / SERVICE_DISABLED otherwise.
 * It does not check Google's signing certificate, which no test device here can carry.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // Ignores minApkVersion; the library answers SERVICE_VERSION_UPDATE_REQUIRED for an older
        // app.
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled
                    ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
