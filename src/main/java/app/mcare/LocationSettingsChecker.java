package app.mcare;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;

import com.google.android.gms.location.LocationRequest;

import api.ResolvableStatusException;
import api.StatusException;
import app.logging.Logger2;

import location.LocationClients;
import location.LocationSettingsClient;
import location.SettingsRequest;
import location.SettingsResponse;

public class LocationSettingsChecker {

    private Context context;
    private LocationManager locationManager;
    private LocationSettingsClient settingsClient;
    private LocationRequest locationRequest;
    private SettingsRequest settingsRequest;

    /**
     * context must be an Activity, because the listeners and startResolution cast it.
     */
    public LocationSettingsChecker(Context context) {
        this.context = context;

        // SystemService 초기화
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // LocationSettingsClient 생성
        settingsClient = LocationClients.getSettingsClient(context);

        // 위치 요청 객체 생성
        locationRequest = LocationRequest.x();
        locationRequest.F(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval 10000 ms; fastest interval 2000 ms.
        locationRequest.B(10000); // 10 seconds
        locationRequest.z(2000);  // 2 seconds

        // 설정 요청 빌더 초기화
        SettingsRequest.Builder builder = new SettingsRequest.Builder().addRequest(locationRequest);
        // build runs before setAlwaysShow, so the built request does not carry that flag.
        settingsRequest = builder.build();
        builder.setAlwaysShow(true);
    }

    public interface LocationCallback {
        void onResult(boolean isEnabled);
    }

    private void handleResolutionFailure(int requestCode, Exception e) {
        // Only status 6 is resolvable and 8502 is logged; any other code is ignored, and the
        // callback is never invoked on failure.
        int statusCode = ((StatusException) e).getStatusCode();
        switch (statusCode) {
            case 6:
                // 해결 요청 실행
                try {
                    ((ResolvableStatusException) e).startResolution((Activity) context, requestCode);
                } catch (IntentSender.SendIntentException sendEx) {
                    Logger2.log(LocationSettingsChecker.class, "PendingIntent unable to execute request.");
                }
                break;
            case 8502:
                // 설정 변경 불가능
                Logger2.log(LocationSettingsChecker.class, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                break;
        }
    }

    public void checkLocationEnabled(LocationCallback callback, int requestCode) {
        // If GPS is off, a settings check is run; if it is on, the callback fires at once.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            settingsClient.checkSettings(settingsRequest)
                    .addOnSuccessListener((Activity) context, response -> notifyResult(callback, response))
                    .addOnFailureListener((Activity) context, e -> handleResolutionFailure(requestCode, e));
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * The response is not inspected; any success reports true.
     */
    private static void notifyResult(LocationCallback callback, SettingsResponse response) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

}
