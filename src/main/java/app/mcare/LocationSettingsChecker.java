package app.mcare;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import app.logging.Logger;

/**
 * Checks whether GPS location is on. When it is off, it asks Google Play services whether the
 * high-accuracy request built in the constructor can be met, and offers the system dialog to turn
 * location on. The context must be an Activity, because the listeners and the dialog cast it to
 * one. The callback only ever receives true. When the settings check fails, the callback is not
 * called, and the dialog's outcome comes back through the Activity's result under the given
 * request code.
 */
public class LocationSettingsChecker {

    private Context context;
    private LocationManager locationManager;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    public LocationSettingsChecker(Context context) {
        this.context = context;

        // SystemService 초기화
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // SettingsClient 생성
        settingsClient = LocationServices.getSettingsClient(context);

        // 위치 요청 객체 생성
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000); // 10 seconds
        locationRequest.setFastestInterval(2000);  // 2 seconds

        // 설정 요청 빌더 초기화
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
    }

    public interface LocationCallback {
        void onResult(boolean isEnabled);
    }

    /**
     * The exception is cast to ApiException without a check, so any other failure type throws
     * ClassCastException inside the listener. Status 6 starts the resolution dialog through the
     * Activity with requestCode; 8502 only logs; every other status is ignored.
     */
    private void handleResolutionFailure(int requestCode, Exception e) {
        int statusCode = ((ApiException) e).getStatusCode();
        switch (statusCode) {
            case 6:
                // 해결 요청 실행
                try {
                    ((ResolvableApiException) e).startResolutionForResult((Activity) context, requestCode);
                } catch (IntentSender.SendIntentException sendEx) {
                    Logger.log(LocationSettingsChecker.class, "PendingIntent unable to execute request.");
                }
                break;
            case 8502:
                // 설정 변경 불가능
                Logger.log(LocationSettingsChecker.class, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                break;
        }
    }

    public void checkLocationEnabled(LocationCallback callback, int requestCode) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Consulted only when the GPS provider is off. The listeners are bound to the
            // Activity, so they are removed if it stops before the task finishes.
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener((Activity) context, response -> notifyResult(callback, response))
                    .addOnFailureListener((Activity) context, e -> handleResolutionFailure(requestCode, e));
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * The response is not inspected; reaching the success listener alone is taken as enabled.
     */
    private static void notifyResult(LocationCallback callback, LocationSettingsResponse response) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

}
