/*
 * Starts WebViewActivity with a start URL and sends it isInHospital, screen and popUpBrowsing. The
 * popup activity runs closePopup, and its result is fed back to the main screen, which then loads
 * the callback with its arguments. Statics that PushHandler keeps are cleared after the test.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amc.mphr1.mphrui.R;
import com.mcore.permission.provider.MCorePermissionProvider;
import com.melvirio.mcare.view.popup.WebViewExtraActivity;
import com.melvirio.mcare.view.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import push.PushHandler;

/**
 * Commands on the main web view screen: isInHospital (location on), screen, and a popup opened
 * by popUpBrowsing that closes with closePopup, whose callback the main page then runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenCommandsTest {

    /**
     * These statics outlive the activity, so a later test would otherwise start with this run's
     * config and throttle times.
     */
    @After
    public void forgetPush() {
        // the screen registers for push; the push code keeps its config and throttles in statics
        ReflectionHelpers.setStaticField(PushHandler.class, "config", null);
        ReflectionHelpers.setStaticField(PushHandler.class, "configLoaded", false);
        ReflectionHelpers.setStaticField(PushHandler.class, "lastRegisterTime", 0L);
        ReflectionHelpers.setStaticField(PushHandler.class, "lastServiceRegisterTime", 0L);
    }

    @Test
    public void mainScreenCommands() {
        // The permission provider must exist before the screen is created.
        Robolectric.setupContentProvider(MCorePermissionProvider.class);
        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("MCARE_PARAM_START_URL", "https://portal.example/mobile-ui/index")).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        // With GPS on, isInHospital answers an unquoted JSON object with success "true".
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("javascript:cb({\"success\":\"true\"})", send(main, webView, command("isInHospital", "{\"callbackFn\":\"cb\"}")));

        send(main, webView, command("screen", "{\"orientation\":\"landscape\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        send(main, webView, command("popUpBrowsing", "{\"url\":\"https://portal.example/notice\"}"));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        WebViewExtraActivity popup = Robolectric.buildActivity(WebViewExtraActivity.class, opened.intent).setup().get();
        // The popup's web view is the first child of its container, not a view with an id of its
        // own.
        WebView popupView = (WebView) ((ViewGroup) popup.findViewById(R.id.webExtraPopupView)).getChildAt(0);
        send(popup, popupView, command("closePopup", "{\"callbackFn\":\"noticeClosed\",\"callbackArgs\":\"{\\\"read\\\":\\\"Y\\\"}\"}"));
        // The popup's result is handed back with the intent it was opened with, and the main
        // screen answers it by loading javascript:noticeClosed with the arguments.
        shadowOf(main).receiveResult(opened.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("javascript:noticeClosed({\"read\":\"Y\"})", shadowOf(webView).getLastLoadedUrl());
    }
}
