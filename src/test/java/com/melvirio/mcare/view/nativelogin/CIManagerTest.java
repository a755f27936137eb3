/*
 * Sends JSON commands to JsBridge.postMessage in the form the page uses and idles the main looper
 * so the reply is delivered. It then reads the reply as the javascript: URL last loaded into the
 * WebView, with callbackFn "cb" naming the function.
 */
package com.melvirio.mcare.view.nativelogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.web.JsBridge;

/**
 * The page's "storeCI" / "checkCI" commands, sent to the JS interface as the page sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class CIManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    private String bridge(String command, String ci) {
        // The CI is spliced into the JSON unescaped, so test values must contain no quote or
        // backslash.
        new JsBridge(activity, webView).postMessage("{\"type\":\"command\",\"functionType\":\"" + command
                + "\",\"value\":{\"CI\":\"" + ci + "\",\"callbackFn\":\"cb\"}}");
        // Idling runs whatever the bridge posted to the main thread before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void storedCiIsFound() throws Exception {
        // Before any store, checkCI answers N. The later checks require ci-1 to still be found
        // after ci-2 is stored, and an unknown ci-3 to answer N.
        assertEquals("javascript:cb('{\"success\":\"N\"}')", bridge("checkCI", "ci-1"));
        assertEquals("javascript:cb('{\"success\":\"Y\"}')", bridge("storeCI", "ci-1"));
        bridge("storeCI", "ci-2");
        assertEquals("javascript:cb('{\"success\":\"Y\"}')", bridge("checkCI", "ci-1"));
        assertEquals("javascript:cb('{\"success\":\"N\"}')", bridge("checkCI", "ci-3"));
    }
}
