/*
 * Starts WebViewActivity on a page URL and checks what it loads into its WebView as javascript:
 * calls. The first test calls the "Android" JS interface from a separate thread, as page script
 * would, then idles the main looper to read the reply. The second drives the activity's hooks one
 * after another and reads the last loaded URL after each: start-up, back press, shake, pull to
 * refresh, a local broadcast and three activity results.
 */
package com.melvirio.mcare.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amc.mphr1.mphrui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import app.mcare.MCareIntents;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void jsInterfaceHandsVersion2ToTheHandlerAndTheCallbackReachesThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                MCareIntents.webViewUrlIntent(app, "https://portal.example/mobile-ui/index")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        Object page = shadowOf(webView).getJavascriptInterface("Android");
        // postMessage is called by reflection on the registered interface object, from a
        // background thread, as a JavaScript interface call arrives.
        Thread js = new Thread(() -> ReflectionHelpers.callInstanceMethod(page, "postMessage",
                ReflectionHelpers.ClassParameter.from(String.class,
                        "{\"type\":\"command\",\"functionType\":\"version2\",\"value\":{\"callbackFn\":\"onVersion\"}}")));
        js.start();
        js.join();
        // After join, the reply posted to the main looper runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        String reply = shadowOf(webView).getLastLoadedUrl();
        assertTrue(reply, reply.startsWith("javascript:onVersion(") && reply.contains("appVersion"));
    }

    @Test
    public void pageHooks() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity is built, and the shake event later
        // reaches the activity's listener.
        shadowOf(sensors).addSensor(accelerometer);
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                MCareIntents.webViewUrlIntent(app, "https://portal.example/mobile-ui/index")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Start-up ends by loading onReceivedPush.
        assertEquals("javascript:onReceivedPush()", shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        assertEquals("javascript:triggerBackBtn();", shadowOf(webView).getLastLoadedUrl());

        // A reading of 40 on the x axis must produce phoneShakeEvent with success "true".
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{40f, 0f, 0f}).build());
        assertEquals("javascript:phoneShakeEvent({\"success\": \"true\"})", shadowOf(webView).getLastLoadedUrl());

        // The refresh listener is read from the layout's private mListener field. Calling
        // onRefresh directly has the effect of a pull gesture without touch events, and it must
        // reload the page once.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.webviewSwipeLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        webView.loadUrl("https://portal.example/mobile-ui/index");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refreshPushImage"));
        // The refreshPushImage broadcast is delivered through the main looper, hence the idle, and
        // it loads onReceivedPush again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onReceivedPush()", shadowOf(webView).getLastLoadedUrl());

        // Request code 500 loads callbackFn as a call with no arguments.
        shadowOf(activity).callOnActivityResult(500, Activity.RESULT_OK, new Intent().putExtra("callbackFn", "afterPopup"));
        assertEquals("javascript:afterPopup()", shadowOf(webView).getLastLoadedUrl());
        // Request code 510 loads the MCARE_PARAM_START_URL extra exactly as given, and request
        // 1005 with result 520 loads closeCallback.
        shadowOf(activity).callOnActivityResult(510, Activity.RESULT_OK,
                new Intent().putExtra("MCARE_PARAM_START_URL", "javascript:certificationCallback('{}')"));
        assertEquals("javascript:certificationCallback('{}')", shadowOf(webView).getLastLoadedUrl());
        shadowOf(activity).callOnActivityResult(1005, 520, new Intent().putExtra("closeCallback", "javascript:closed()"));
        assertEquals("javascript:closed()", shadowOf(webView).getLastLoadedUrl());
    }
}
