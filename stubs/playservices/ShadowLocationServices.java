/*
 * Robolectric shadow whose settings client answers from the GPS provider alone and ignores the
 * LocationSettingsRequest, unlike Play services, which checks the request's needs against the
 * device's location settings.
 */
package playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services location's settings client, which needs the Google app (Robolectric
 * shadow of LocationServices.getSettingsClient): the settings are adequate when the device's GPS
 * provider is on; otherwise the check fails with RESOLUTION_REQUIRED, whose resolution opens the
 * system location settings.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    public static SettingsClient getSettingsClient(android.app.Activity activity) {
        return getSettingsClient((Context) activity);
    }

    @Implementation
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient() {
            @Override
            public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                return gpsOn(context) ? Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                        : Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location off",
                        PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE))));
            }

            @Override
            public Task<Boolean> isGoogleLocationAccuracyEnabled() {
                return Tasks.forResult(gpsOn(context));
            }

            @Override
            public ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
                // Play services' clients return their API key; this one gives null.
                return null;
            }
        };
    }

    private static boolean gpsOn(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
