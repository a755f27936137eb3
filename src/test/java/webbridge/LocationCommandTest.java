/*
 * Sends requestGPSLocation with the location permissions granted, and then with them denied
 * through the app's permission screens. When granted, the network provider's last known position
 * is returned straight away, and the GPS-off check opens the location settings. When denied, no
 * reply comes back at first; the page is only told after both dialogs are answered.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.melvirio.mcare.view.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.builder.PermissionActivity;

import com.mcore.permission.provider.MCorePermissionProvider;

/**
 * requestGPSLocation: with the location permission the last known position is answered (and the
 * GPS-off settings check is raised); refused, the page hears that it may not use the location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCommandTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh activity, web view and
     * command string.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final String request = command("requestGPSLocation", "{\"callbackFn\":\"cb\"}");

    /**
     * The provider is set up before either test runs, because the permission builder asks through
     * its context.
     */
    public LocationCommandTest() {
        // made with the process on a phone: the permission builder asks through its context
        Robolectric.setupContentProvider(MCorePermissionProvider.class);
    }

    @Test
    public void granted() {
        // Both permissions are granted, and GPS is switched off while the network provider holds a
        // known position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.5266);
        here.setLongitude(127.1082);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // Latitude and longitude are answered as strings inside a single-quoted JSON string.
        assertEquals("javascript:cb('{\"success\":\"true\",\"latitude\":\"37.5266\",\"longitude\":\"127.1082\"}')",
                send(activity, webView, request));
        // The GPS-off case also sets this static flag on WebViewActivity.
        assertEquals(Boolean.TRUE, WebViewActivity.locationRequested.getValue());
        // GPS is off: the settings check asks to resolve it in the location settings
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void denied() {
        // With no permission the command answers nothing at once; a permission screen is started
        // from the application.
        assertNull(send(activity, webView, request));
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The positive button on the first dialog makes the screen request the permissions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        // Two results match the two permissions requested, and both are denied.
        permission.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The negative button on the follow-up dialog gives up, and the failure callback is then
        // loaded into the web view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:cb('{\"success\":\"false\",\"message\":\"위치정보를 사용할 권한이 없습니다.\"}')",
                shadowOf(webView).getLastLoadedUrl());
    }
}
